/*
 * Shows one wallpaper at a time in a Gallery, with ImageGalleryAdapter loading each full-size
 * image by URL and caching it in the bigcache folder. Five buttons then act on the selected image.
 * The name list from the starting Intent supplies both the URLs and the cache file names. The
 * selection listener keeps selectName and select, the cached file's path, in step with the item on
 * screen. Setting the wallpaper runs on a worker thread, which reports back through handler;
 * handler closes the progress dialog and shows a toast.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisanex.aiwan.mine.bean.Config;
import com.prisanex.aiwan.mine.bean.ImageGalleryAdapter;
import com.prisanex.aiwan.mine.bean.SaveImage;
import com.weibo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses the recommended wallpapers full size from the server and lets the user set, preview,
 * download or share the selected one.
 */
public class GalleryActivity extends Activity {

	private Gallery gallery;
	private List<String> names;
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Each name from the Intent is appended to this base to form its URL, for example name g1.jpg
	 * gives this base followed by g1.jpg.
	 */
	private String imageStr = "http://wallpaper-host.example:8383/image/";
	/**
	 * Relative to Config.PATH; the adapter is given this folder, and select is built as
	 * Config.PATH + cachePath + name, so both point at the same cached file.
	 */
	private String cachePath = "bigcache/";
	private ProgressDialog pd;
	private String select;
	private String selectName;
	/**
	 * Counts shares made from this screen and is passed to OauthSina, where 0 forces a new
	 * sign-in; only the first share of each GalleryActivity signs in regardless of a held token.
	 */
	private int tag = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity);
		gallery = (Gallery) findViewById(R.id.galleryactivity_gallery);
		int[] buttons = { R.id.galleryactivity_back_btn, R.id.galleryactivity_setWallpaper_btn,
				R.id.galleryactivity_preview_btn, R.id.galleryactivity_share_btn,
				R.id.galleryactivity_load_btn };
		for (int button : buttons) {
			findViewById(button).setOnClickListener(listener_btn);
		}

		Intent intent = getIntent();
		// HomeActivity wraps its whole name list as the only element.
		names = (List<String>) intent.getParcelableArrayListExtra("jsonList").get(0);
		for (String name : names) {
			urlList.add(imageStr + name);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gallery.getLayoutParams();
		// 85% of the height EnterActivity measured, in integer pixels, for example 800 * 85 / 100
		// = 680; the params object is changed in place before the adapter is set.
		params.height = EnterActivity.SCREEN_HEIGHT * 85 / 100;
		gallery.setAdapter(new ImageGalleryAdapter(this, urlList, gallery, cachePath));
		// Opens on the tapped thumbnail's position, or on 0 when the Intent carries no "id".
		gallery.setSelection(intent.getIntExtra("id", 0));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The buttons read select and selectName, which are null until this callback has
				// run once.
				selectName = names.get(position);
				select = Config.PATH + cachePath + selectName;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Saves the selected image as selectName into the download folder.
	 */
	private SaveImage saveImage() {
		// Decodes the cached full-size file at select; the caller decides whether the returned
		// object's saveFileRunnable runs on a new thread or on this one.
		return new SaveImage(BitmapFactory.decodeFile(select), selectName,
				Config.PATH + "download/");
	}

	private void setWallPaper() {
		// The dialog is kept in pd so handler can dismiss it once the worker thread reports.
		pd = ProgressDialog.show(this, "爱玩美图提醒您:", "正在设置壁纸···");
		new Thread() {
			public void run() {
				try {
					// Decoding and setBitmap run off the main thread; any exception leads to
					// message 1 instead of 0.
					Bitmap mBitmap = BitmapFactory.decodeFile(select);
					WallpaperManager.getInstance(GalleryActivity.this).setBitmap(mBitmap);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may dismiss the dialog and show
	 * toasts; what 0 picks the first text and any other value the second.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			Toast.makeText(GalleryActivity.this, msg.what == 0 ? "壁纸设置成功" : "壁纸设置失败", Toast.LENGTH_SHORT).show();
		}

	};

	private View.OnClickListener listener_btn = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.galleryactivity_setWallpaper_btn:
				setWallPaper();
				break;
			case R.id.galleryactivity_load_btn:
				// The save runs on its own thread, so this toast appears at once, before the file
				// is necessarily written.
				new Thread(saveImage().saveFileRunnable).start();
				Toast.makeText(GalleryActivity.this, "壁纸已保存到" + Config.PATH + "download/", Toast.LENGTH_SHORT).show();
				break;
			case R.id.galleryactivity_preview_btn:
				Intent intent = new Intent();
				intent.putExtra("selectPath", select);
				intent.setClass(GalleryActivity.this, PreviewActivity.class);
				startActivity(intent);
				break;
			case R.id.galleryactivity_back_btn:
				onBackPressed();
				break;
			case R.id.galleryactivity_share_btn:
				// Here the save runs on the main thread and finishes first, because OauthSina
				// uploads the file from the download folder by selectName.
				saveImage().saveFileRunnable.run();
				new OauthSina(GalleryActivity.this, selectName, tag).Oauth();
				// From now on tag is nonzero, so later shares from this screen reuse a held token.
				tag++;
				break;
			}
		}
	};
}
