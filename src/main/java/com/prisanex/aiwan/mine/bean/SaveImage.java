/*
 * Writes a bitmap as a JPEG at quality 80 to path plus fileName. The static saveFile does this
 * directly. saveFileRunnable does it on another thread, using the fields given to the constructor,
 * and then signals a handler. The class can also report free external storage in KB.
 */
package com.prisanex.aiwan.mine.bean;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveImage {
	private Bitmap bm=null;
	private String fileName="";
	private String path;

	public SaveImage(Bitmap bm, String fileName, String path) {
		super();
		this.bm = bm;
		this.fileName = fileName;
		this.path = path;
	}

	public static void saveFile(Bitmap bm, String fileName, String path)
			throws Exception {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			// mkdir creates only the last directory level. The path must end with a separator
			// because the file name is appended directly, as in "/sdcard/cache/" + "a.jpg".
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			// Closing in finally releases the file even when compress throws; the exception still
			// reaches the caller.
			bos.close();
		}
	}
	
	public Runnable saveFileRunnable=new Runnable(){  
		  
        @Override  
        public void run() {  
  
            try {  
            	// Failures are only logged, and the handler message below is sent whether or not
            	// the save succeeded.
            	saveFile(bm, fileName, path);  
            } catch (Exception e) {  
                e.printStackTrace();
            }  
            handler.sendMessage(handler.obtainMessage());  
        }  
  
    };
    /**
     * Bound to the looper of the thread that constructs SaveImage, so that thread needs one;
     * handleMessage ignores the message.
     */
    private Handler handler = new Handler() { //创建对象，重写handleMessage（）方法  
	    public void handleMessage(Message msg){
	    	
	    }
    };
	/**
	 * 计算SD卡上的剩余空间(KB)
	 */
	public int freeSpaceOnSdcard() {
		// Block count times block size over 1024 gives KB; 1000 blocks of 4096 bytes give 4000.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double sdFreeKB = ((double) stat.getAvailableBlocks() * stat
				.getBlockSize()) / 1024;
		// The cast drops any fractional KB.
		return (int) sdFreeKB;
	}

}
