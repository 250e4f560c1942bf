package com.prisanex.aiwan.mine.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images first from a soft-reference memory cache, then from files under Config.PATH +
 * cachePath, else downloads them on a new thread.
 */
public class SyncImageLoader {
	private Context mContext;
	private Map<String, SoftReference<Drawable>> imageCache;
	private File[] cacheFile;

	public SyncImageLoader(Context context) {
		this.mContext = context;
		// The download threads write it while the UI thread reads it.
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	/**
	 * 加载http 图片 for imageview or gallery，缓存中没有时异步请求
	 * 
	 * @param imageUrl
	 *            (完整的http URL)
	 * @param cachePath
	 *            例如：imagecache/
	 * @param imageCallback
	 *            下载完成后回调 imageLoaded(Drawable imageDrawable, String imageUrl)
	 * @return 缓存中的图片，需要下载时返回null
	 */
	public Drawable loadDrawable(final String imageUrl,
			final String cachePath, final ImageCallback imageCallback) {
		// A cleared soft reference falls through to a fresh download without checking the disk
		// cache.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		} else {
			// The cache file name is the text after the last "/", so two URLs ending in the same
			// name share one file.
			String imageName = imageUrl
					.substring(imageUrl.lastIndexOf("/") + 1);
			File file = new File(Config.PATH + cachePath);
			if (file.exists()) {/* 如果存在 */
				// Storing the listing in a field lets the download thread cap the cache at 200
				// files; a null field means the directory did not exist.
				cacheFile = file.listFiles();
				int i = 0;
				while (i < cacheFile.length
						&& !(imageName.equals(cacheFile[i].getName()))) {
					i++;
				}
				if (i < cacheFile.length) {/* 缓存中存在则直接从缓存中读取 */
					return Drawable
							.createFromPath(Config.PATH
									+ cachePath
									+ imageName);/* 从本地读取 */
				}
			}
		}

		// Created on the calling thread, so the callback runs on that thread's Looper; the caller
		// must be on a Looper thread, normally the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				try {
					Drawable drawable = loadimageFromUrl(imageUrl, mContext);
					// A failed download is neither cached nor delivered, so the view keeps its
					// placeholder.
					if (drawable == null) {
						return;
					}
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
					/* 从网络下载的图片保缓存到sd */
					String imageName = imageUrl.substring(imageUrl
							.lastIndexOf("/") + 1);
					String sdState  = Environment.getExternalStorageState();
					// The cast assumes a bitmap-backed drawable; another drawable throws here after
					// the callback was already sent, so only the disk save is skipped.
					Bitmap cachebm = ((BitmapDrawable) drawable).getBitmap();
					if (sdState .equals(Environment.MEDIA_MOUNTED)) {
						if (cacheFile == null) {
							SaveImage.saveFile(cachebm, imageName,
									Config.PATH + cachePath);
						} else if (cacheFile.length < 200) {
							SaveImage.saveFile(cachebm, imageName,
									Config.PATH + cachePath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	/**
	 * Returns whatever createFromStream yields if the connection failed, since the stream is then
	 * null.
	 */
	public static Drawable loadimageFromUrl(final String urlName, Context mContext) {
		InputStream i = null;
		try {
			URL url = new URL(urlName);
			i = (InputStream) url.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(i, "src");
		if (i != null) {
			try {
				i.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

}
