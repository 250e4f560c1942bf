/*
 * Displays the bitmap decoded from the file path passed as the "selectPath" extra; GalleryActivity
 * passes the cached copy of its selected image.
 */
package com.prisanex.aiwan.mine.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.weibo.android.R;

/**
 * Shows the image file at the Intent's "selectPath" full screen.
 */
public class PreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		ImageView imageView = (ImageView) findViewById(R.id.preview_imageview);
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent()
				.getStringExtra("selectPath")));
	}
}
