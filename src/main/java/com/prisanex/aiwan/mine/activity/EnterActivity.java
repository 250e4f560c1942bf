/*
 * Records the screen size in pixels into static fields, creates the app folder on external
 * storage, then hosts HomeActivity and ManagerActivity as the two tabs of the TabHost.
 * GalleryActivity sizes its gallery from SCREEN_HEIGHT, so this screen has to be created before
 * it.
 */
package com.prisanex.aiwan.mine.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TabHost;

import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import java.io.File;

/**
 * The program's start: measures the screen, then shows the recommend and manager screens as tabs.
 */
public class EnterActivity extends TabActivity {
	/**
	 * Set once in onCreate from the default display; they stay 0 until then.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		// mkdirs creates PATH and any missing parents, and does nothing when the folder already
		// exists, so it can run on every start.
		new File(Config.PATH).mkdirs();

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("recommend")
				.setIndicator(getString(R.string.recommend))
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("manager")
				.setIndicator(getString(R.string.manager))
				.setContent(new Intent(this, ManagerActivity.class)));
	}
}
