/*
 * Tests the recommend tab: the first page of thumbnails, paging on scrolling to the end, a screen
 * that appears before the server answers, the warning when resuming without network, and the exit
 * dialog on Back. open serves the given number of images named w00.jpg, w01.jpg and so on, starts
 * the app and keeps the controller, HomeActivity and its grid.
 */
package com.prisanex.aiwan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.prisanex.aiwan.mine.activity.HomeActivity;
import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RecommendTest extends Phone {
	private ActivityController<EnterActivity> enter;
	private HomeActivity home;
	private GridView grid;

	private void open(int images) throws Exception {
		for (int i = 0; i < images; i++) {
			// Two-digit names keep name order equal to index order, so w17.jpg is item 17.
			image(wallpapers, String.format("w%02d.jpg", i), Color.rgb(10 * i, 100, 200));
		}
		enter = start();
		home = (HomeActivity) enter.get().getCurrentActivity();
		grid = (GridView) home.findViewById(R.id.home_gridview);
	}

	@Test
	public void startShowsTabsAndFirstPageOfThumbnailsFromTheServer() throws Exception {
		open(20);
		assertEquals(2, enter.get().getTabWidget().getTabCount());
		// 20 images are served, but the first page holds 18.
		assertEquals(18, grid.getAdapter().getCount());
		assertEquals("http://wallpaper-host.example:8383/image/w17.jpg", grid.getAdapter().getItem(17));
		final File cache = new File(Config.PATH + "smallcache/");
		// Each shown thumbnail is cached in smallcache under its own name.
		assertTrue(waitFor(() -> cache.list() != null && cache.list().length == 18));
		assertTrue(new File(cache, "w17.jpg").isFile());
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertTrue(shows((ImageView) grid.getChildAt(i).findViewById(R.id.imageview)));
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheServerIsEmpty() throws Exception {
		open(20);
		// A large upward fling reaches the last item; AutoLoadListener asks for the next page once
		// scrolling stops there.
		grid.fling(-20000);
		waitFor(() -> grid.getAdapter().getCount() > 18);
		// The second page adds the remaining 2, giving 20.
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals("http://wallpaper-host.example:8383/image/w19.jpg", grid.getAdapter().getItem(19));
		grid.fling(-20000);
		// A further fling finds nothing more, so only the toast appears and the count stays 20.
		waitFor(() -> "亲,已经没有更多图片了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("亲,已经没有更多图片了", ShadowToast.getTextOfLatestToast());
		assertEquals(20, grid.getAdapter().getCount());
	}

	@Test
	public void theScreenIsUpBeforeTheServerAnswersTheFirstPage() throws Exception {
		// The page server is replaced by one that answers only once the screen is up.
		stopPhone();
		// stopPhone freed the port first; this socket on loopback port 8282 takes the page request
		// and leaves it unanswered until the test replies.
		try (ServerSocket slow = new ServerSocket(8282, 1, InetAddress.getByName("127.0.0.1"))) {
			// open returns while the request is still waiting, which shows the screen does not
			// block on it.
			open(0);
			try (Socket request = slow.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
				// Reads and drops the request's header lines up to the blank line that ends them.
				while (!in.readLine().isEmpty()) {
				}
				// Content-Length 11 matches the 11 bytes of ["w00.jpg"].
				request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\n\r\n[\"w00.jpg\"]".getBytes());
				assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
			}
		}
	}

	@Test
	public void resumingWithoutNetworkWarns() throws Exception {
		open(1);
		// With network, opening shows no toast.
		assertNull(ShadowToast.getLatestToast());
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes Config.isNetworkAvailable false.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The check runs when the screen resumes.
		enter.pause().resume();
		assertEquals("网络错误，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyAsksAndOnlyOkCloses() throws Exception {
		open(1);
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button only closes the dialog; HomeActivity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(home.isFinishing());
		pressBack();
		// The positive button finishes HomeActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> home.isFinishing()));
	}

	private void pressBack() throws Exception {
		// Sends both down and up, so the activity sees a complete Back key press.
		enter.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		enter.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}
}
