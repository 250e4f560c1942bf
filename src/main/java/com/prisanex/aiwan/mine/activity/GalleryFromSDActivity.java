/*
 * Shows the downloaded wallpapers from the "download/" folder in a tall Gallery and lets the user
 * set, delete, preview or share the centred one. onCreate loads the file list once through Config
 * and opens at the position passed in as "id". The selection listener keeps select, selectName and
 * selectID in step with the centred item, and the five buttons act on those fields. Setting a
 * wallpaper decodes on a worker thread and reports back through handler, which closes the progress
 * dialog. The adapter reads the files field on every call, so changing that list and calling
 * notifyDataSetChanged is how the display changes.
 */
package com.prisanex.aiwan.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import java.io.File;
import java.util.List;

public class GalleryFromSDActivity extends Activity{
	
	private Gallery gallery;
	private Button setwp_btn;
	private Button delete_btn;
	private Button preview_btn;
	private Button back_btn;
	private Button share_btn;
	private GalleryAdapter adapter;
	private List<File> files;
	private Bitmap bm = null;
	private ProgressDialog pd;
	/**
	 * Full path of the centred image; stays null until the gallery reports a selection.
	 */
	private String select;
	private String selectName;
	/**
	 * Counts share presses in this activity instance; it is passed to OauthSina and then raised by
	 * one.
	 */
	private int tag = 0;
	
	private Config config = new Config(this);
	/**
	 * Index into files of the centred item, which the delete button uses.
	 */
	private int selectID;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryfromsd);
		gallery = (Gallery)findViewById(R.id.galleryfromsd_gallery);
		setwp_btn = (Button)findViewById(R.id.galleryfromsd_setWallpaper_btn);
		delete_btn = (Button)findViewById(R.id.galleryfromsd_delete_btn);
		preview_btn = (Button)findViewById(R.id.galleryfromsd_preview_btn);
		back_btn = (Button)findViewById(R.id.galleryfromsd_back_btn);
		share_btn = (Button)findViewById(R.id.galleryfromsd_share_btn);
		setwp_btn.setOnClickListener(listener_btn);
		delete_btn.setOnClickListener(listener_btn);
		preview_btn.setOnClickListener(listener_btn);
		back_btn.setOnClickListener(listener_btn);
		share_btn.setOnClickListener(listener_btn);
		
		//get the selecton
		Intent intent = getIntent();
		// Position tapped in the grid that started this screen; 0 when no extra was given, which
		// means the first file.
		int id = intent.getIntExtra("id", 0);
		files = config.getFiles("download/");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gallery.getLayoutParams();
		// Gallery takes 85% of the screen height, e.g. 800 px gives 800*85/100 = 680; the multiply
		// comes first so integer division does not lose the percent.
		params.height = EnterActivity.SCREEN_HEIGHT*85/100;
		adapter = new GalleryAdapter();
		gallery.setAdapter(adapter);
		// Set after the adapter so the position has items to point at; the listener below then
		// fills select, selectName and selectID.
		gallery.setSelection(id);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				select = files.get(position).toString();
				// Name after the last slash, e.g. ".../download/a.jpg" gives "a.jpg"; with no
				// slash lastIndexOf gives -1 and the whole string is kept.
				selectName = select.substring(select.lastIndexOf("/")+1);
				Log.i("tag", "selectName="+selectName);
				selectID = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
			
	}
	
	// Deletes by full path rather than by a name in the app's private directory
	public boolean deleteFile(String filename) {
		File file = new File(filename);
		// The File object is built before this check, so the check does not guard the File
		// constructor; the method returns whether the delete worked.
		if(filename != null){
			return file.delete();
		}
		return true;
	}
	
	private void setWallPaper(){
		
		// The dialog stays up until handler receives the worker's message.
		pd = ProgressDialog.show(GalleryFromSDActivity.this, "爱玩美图提醒您:", "正在设置壁纸···");
		new Thread() {
			public void run() {
				try {
					WallpaperManager wpm = WallpaperManager
							.getInstance(GalleryFromSDActivity.this);
						// Decoding runs off the UI thread; a file that does not decode makes
						// setBitmap throw, and any failure sends 1 rather than 0.
						Bitmap mBitmap = BitmapFactory.decodeFile(select);
						wpm.setBitmap(mBitmap);
						handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the main thread, where the dialog can be dismissed and a toast shown; what 0 means
	 * the wallpaper was set, any other value means it failed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				pd.dismiss();
				Toast.makeText(GalleryFromSDActivity.this, msg.what == 0 ? "壁纸设置成功" : "壁纸设置失败", Toast.LENGTH_SHORT).show();
			
		}	
		
	};

	private View.OnClickListener listener_btn = new View.OnClickListener(){

		public void onClick(View v) {
			Intent intent;
		    switch(v.getId()){
		        case R.id.galleryfromsd_setWallpaper_btn:
		        	setWallPaper();		    
		            break;
		        case R.id.galleryfromsd_delete_btn:
		        	// With no files left there is nothing to delete, so only a toast is shown.
		        	if(files.size() != 0){
		        		if(!deleteFile(files.get(selectID).toString())){
		        			Toast.makeText(GalleryFromSDActivity.this, "删除壁纸失败", Toast.LENGTH_SHORT).show();
		        			break;
		        		}
			        	// The entry is removed only after the file delete succeeded, so the list
			        	// matches the disk; e.g. with three files and selectID 2 the last one goes
			        	// and two remain.
			        	files.remove(selectID);
			        	// bm is the bitmap last decoded by getView.
			        	if(bm != null && !bm.isRecycled()){
			        		bm.recycle();
			        	}
			        	System.gc();
			        	// Makes the gallery re-read files through the adapter.
			        	adapter.notifyDataSetChanged();
			        	Toast.makeText(GalleryFromSDActivity.this, "删除壁纸成功", Toast.LENGTH_SHORT).show();
		        	}else{
		        		Toast.makeText(GalleryFromSDActivity.this,"已经没有可删除壁纸", Toast.LENGTH_SHORT).show();
		        	}
		            break;
		        case R.id.galleryfromsd_preview_btn:	
					intent = new Intent();
					// select is null if no item has been reported selected yet.
					intent.putExtra("selectPath", select);
					intent.setClass(GalleryFromSDActivity.this, PreviewActivity.class);
					startActivity(intent);					
		            break;
		        case R.id.galleryfromsd_back_btn:	
		        	onBackPressed();
		            break;
		            
          case R.id.galleryfromsd_share_btn:
                    
        	        // new 创建OAuth授权的对象
        	        OauthSina oauth = new OauthSina(GalleryFromSDActivity.this,selectName,tag);
        	        // 调用OAuth授权服务方法
        	        oauth.Oauth();
                
                    tag ++;
                    break;
           
		    }
		}
	};

    @Override
    protected void onRestart() {
        // Empties the old list, then fetches a fresh one so files added or removed while away are
        // shown; the adapter reads the field, so it picks up the new list.
        files.clear();
        files = config.getFiles("download/");
        adapter.notifyDataSetChanged();
        super.onRestart();
    }
	/**
	 * Serves the gallery straight from the files field, one full image per position.
	 */
	public class GalleryAdapter extends BaseAdapter{

		public int getCount() {
			
			return files.size();
		}

		public Object getItem(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(GalleryFromSDActivity.this);
			ImageView imageView;
	        if(convertView == null) {
	            // First use inflates the item layout and keeps its ImageView in the view's tag, so
	            // a recycled view skips findViewById.
	            convertView = inflater.inflate(R.layout.gridview, null);
	            imageView = (ImageView)convertView.findViewById(R.id.imageview);
	            convertView.setTag(imageView);
	        } else {
	            imageView = (ImageView)convertView.getTag();
	        }
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				// BitmapFactory treats a sample size below 1 as 1, so each file is decoded at full
				// size on every call.
				opt.inSampleSize = 0;
				// Each decode replaces bm, so it holds only the latest image the gallery asked
				// for.
				bm = BitmapFactory.decodeFile((files.get(position)).toString(), opt);
				imageView.setImageBitmap(bm);

				
			return convertView;
		}
		
		
	}

}
