/*
 * Walks the recommend flow end to end. Three images are served and the second thumbnail is tapped.
 * The Intent HomeActivity starts is then used to build GalleryActivity, whose buttons are pressed
 * in turn. Each step waits through waitFor, because loading, saving and wallpaper setting finish
 * on other threads and report via the main looper.
 */
package com.prisanex.aiwan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.prisanex.aiwan.mine.activity.GalleryActivity;
import com.prisanex.aiwan.mine.activity.PreviewActivity;
import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import weibo.WeiboService;

public class GalleryTest extends Phone {

	@Test
	public void thumbnailOpensTheGalleryToDownloadSetPreviewAndShare() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Each image gets a different colour, and all are 64 pixels wide as Phone.image makes
			// them.
			image(wallpapers, "g" + i + ".jpg", Color.rgb(0, 80 * i, 255));
		}
		EnterActivity enter = start().get();
		GridView grid = (GridView) enter.getCurrentActivity().findViewById(R.id.home_gridview);
		// Position 1, so the gallery has to open on g1.jpg.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf((Activity) enter).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		final Gallery view = (Gallery) gallery.findViewById(R.id.galleryactivity_gallery);
		final File cached = new File(Config.PATH + "bigcache/g1.jpg");
		// Waits until the full-size image is cached and the selected view shows a decoded bitmap
		// rather than a placeholder.
		assertTrue(waitFor(() -> cached.isFile()
				&& shows((ImageView) view.getSelectedView().findViewById(R.id.imageview))));
		assertEquals(1, view.getSelectedItemPosition());

		gallery.findViewById(R.id.galleryactivity_load_btn).performClick();
		final File download = new File(Config.PATH + "download/g1.jpg");
		assertTrue(waitFor(() -> download.isFile()));

		gallery.findViewById(R.id.galleryactivity_setWallpaper_btn).performClick();
		assertTrue(waitFor(() -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast())));
		WallpaperManager wallpaper = WallpaperManager.getInstance(gallery);
		// 64 is the width Phone.image gives, so the wallpaper is the decoded file at full size.
		assertEquals(64, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		gallery.findViewById(R.id.galleryactivity_preview_btn).performClick();
		intent = shadowOf(gallery).getNextStartedActivity();
		// Preview receives the cached copy in bigcache, not the downloaded one.
		assertEquals(cached.getPath(), intent.getStringExtra("selectPath"));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		ImageView image = (ImageView) preview.findViewById(R.id.preview_imageview);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		gallery.findViewById(R.id.galleryactivity_share_btn).performClick();
		assertEquals(gallery.getString(R.string.send_sucess), ShadowToast.getTextOfLatestToast());
		// WeiboService.posts records each upload; element 1 of an entry is the file path, which
		// has to be the copy in the download folder.
		assertEquals(download.getPath(), WeiboService.posts.get(0)[1]);
	}
}
