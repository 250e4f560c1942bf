/*
 * Tests the downloads tab and the gallery opened from it. openManager starts the app, switches to
 * the second tab and keeps the controller in enter so tests can drive the lifecycle. Leaving and
 * returning has to reload the list, and a reload that overlaps unfinished thumbnail loading must
 * still show each file once. The last test opens GalleryFromSDActivity on a tapped file and checks
 * setting, previewing, sharing with and without sign-in, and deleting until nothing is left.
 */
package com.prisanex.aiwan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.prisanex.aiwan.mine.activity.GalleryFromSDActivity;
import com.prisanex.aiwan.mine.activity.ManagerActivity;
import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import weibo.WeiboService;

public class ManagerTest extends Phone {
	/**
	 * Set by openManager; tests call its lifecycle methods to act out leaving and returning to the
	 * app.
	 */
	private ActivityController<EnterActivity> enter;

	private ManagerActivity openManager() {
		enter = start();
		// Tab 1 is the manager tab, added second by EnterActivity; getCurrentActivity returns the
		// activity its content Intent started.
		enter.get().getTabHost().setCurrentTab(1);
		return (ManagerActivity) enter.get().getCurrentActivity();
	}

	@Test
	public void managerSaysWhenNothingIsDownloadedAndShowsDownloadsOnReturn() throws Exception {
		ManagerActivity manager = openManager();
		// Phone's setup deleted the app folder, so opening the tab finds no downloads and toasts.
		assertEquals("您还未下载壁纸", ShadowToast.getTextOfLatestToast());
		image(new File(Config.PATH + "download"), "d0.jpg", Color.RED);
		// A full stop and restart, so the manager lists again and finds the new file.
		enter.pause().stop().restart().start().resume();
		final GridView grid = (GridView) manager.findViewById(R.id.manager_gridview);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		assertFalse(manager.isFinishing());
	}

	/**
	 * Two files, d0 red and d1 blue; Config.getFiles sorts by name, so position 1 is d1.jpg.
	 */
	private static File twoDownloads() throws Exception {
		File download = new File(Config.PATH + "download");
		download.mkdirs();
		image(download, "d0.jpg", Color.RED);
		image(download, "d1.jpg", Color.BLUE);
		return download;
	}

	@Test
	public void returningBeforeTheThumbnailsAreBuiltShowsEachDownloadOnce() throws Exception {
		twoDownloads();
		// The thumbnail loaders run only after the return has started the second one.
		List<Runnable> loaders = new ArrayList<Runnable>();
		// Robolectric's paused AsyncTask executor now only collects tasks, so the loads started on
		// creation and on return are pending together.
		ShadowPausedAsyncTask.overrideExecutor(loaders::add);
		ManagerActivity manager = openManager();
		enter.pause().stop().restart().start().resume();
		for (Runnable loader : loaders) {
			// Runs the queued loaders on this thread in the order they were submitted.
			loader.run();
		}
		// Delivers the results they posted to the main looper before counting.
		shadowOf(Looper.getMainLooper()).idle();
		// Two items, not four: the second load must not add to what the first one built.
		assertEquals(2, ((GridView) manager.findViewById(R.id.manager_gridview)).getAdapter().getCount());
	}

	@Test
	public void sdGalleryOpensOnTheTappedFileToSetPreviewShareAndDelete() throws Exception {
		File download = twoDownloads();
		final GridView grid = (GridView) openManager().findViewById(R.id.manager_gridview);
		assertTrue(waitFor(() -> grid.getChildCount() == 2));
		// Taps the second thumbnail, d1.jpg.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf((Activity) enter.get()).getNextStartedActivity();
		GalleryFromSDActivity gallery = Robolectric.buildActivity(GalleryFromSDActivity.class, intent)
				.setup().get();
		final Gallery view = (Gallery) gallery.findViewById(R.id.galleryfromsd_gallery);
		waitFor(() -> view.getSelectedView() != null);
		assertEquals(1, view.getSelectedItemPosition());

		gallery.findViewById(R.id.galleryfromsd_setWallpaper_btn).performClick();
		assertTrue(waitFor(() -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast())));
		int pixel = shadowOf(WallpaperManager.getInstance(gallery))
				.getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0);
		// d1 is blue, so the wallpaper's first pixel must be mostly blue; the margins allow for
		// JPEG compression.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

		gallery.findViewById(R.id.galleryfromsd_preview_btn).performClick();
		assertEquals(new File(download, "d1.jpg").getPath(),
				shadowOf(gallery).getNextStartedActivity().getStringExtra("selectPath"));

		// With sign-in refused OauthSina gets no token, toasts and posts nothing.
		WeiboService.refuseSignIn = true;
		gallery.findViewById(R.id.galleryfromsd_share_btn).performClick();
		assertEquals(gallery.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertTrue(WeiboService.posts.isEmpty());
		// The next share signs in again because no token is held.
		WeiboService.refuseSignIn = false;
		gallery.findViewById(R.id.galleryfromsd_share_btn).performClick();
		assertEquals(gallery.getString(R.string.send_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(new File(download, "d1.jpg").getPath(), WeiboService.posts.get(0)[1]);

		// Deleting removes the selected file; the gallery then moves to the remaining one at
		// position 0.
		gallery.findViewById(R.id.galleryfromsd_delete_btn).performClick();
		assertFalse(new File(download, "d1.jpg").exists());
		waitFor(() -> view.getCount() == 1 && view.getSelectedItemPosition() == 0);
		gallery.findViewById(R.id.galleryfromsd_delete_btn).performClick();
		assertFalse(new File(download, "d0.jpg").exists());
		waitFor(() -> view.getCount() == 0);
		// With no files left, delete only toasts.
		gallery.findViewById(R.id.galleryfromsd_delete_btn).performClick();
		assertEquals("已经没有可删除壁纸", ShadowToast.getTextOfLatestToast());
	}
}
