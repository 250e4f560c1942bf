package com.prisanex.aiwan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.prisanex.aiwan.mine.activity.HomeActivity;
import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import org.junit.Test;

import java.io.File;

public class RecommendTest extends Phone {

	@Test
	public void startShowsTabsAndFirstPageOfThumbnails() throws Exception {
		for (int i = 0; i < 20; i++) {
			image(wallpapers, String.format("w%02d.jpg", i), Color.rgb(10 * i, 100, 200));
		}
		EnterActivity enter = start();
		TabWidget tabs = enter.getTabWidget();
		assertEquals(2, tabs.getTabCount());
		HomeActivity home = (HomeActivity) enter.getCurrentActivity();
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		assertEquals(18, grid.getAdapter().getCount());
		assertTrue(waitFor(() -> new File(Config.PATH + "smallcache/").list() != null
				&& new File(Config.PATH + "smallcache/").list().length == 18));
		System.out.println("visible " + grid.getChildCount());
	}
}
