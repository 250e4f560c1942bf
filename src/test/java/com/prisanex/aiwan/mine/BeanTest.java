/*
 * Tests helper classes against the local wallpaper server. UpdateAsyncTask downloads an archive
 * with a progress dialog and starts an install only once the archive's signatures match the app's.
 * SaveImage writes a JPEG and reports free card space. HttpPostRequest returns an empty string for
 * an unknown path while showing a toast. Each test relies on Phone's setup, so the card is mounted
 * and the server serves the wallpapers folder.
 */
package com.prisanex.aiwan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.prisanex.aiwan.mine.bean.HttpPostRequest;
import com.prisanex.aiwan.mine.bean.SaveImage;
import com.prisanex.aiwan.mine.bean.UpdateAsyncTask;
import com.weibo.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class BeanTest extends Phone {

	/**
	 * get waits up to ten seconds for the background work; waitFor(() -> true) then idles the main
	 * looper once, so the dialog, toast or install start posted at the end have happened before
	 * the caller asserts.
	 */
	private static void update(Activity app, String link) throws Exception {
		UpdateAsyncTask task = new UpdateAsyncTask(app, "app.apk", link);
		task.execute();
		task.get(10, TimeUnit.SECONDS);
		waitFor(() -> true);
	}

	@Test
	public void updateDownloadsWithProgressAndInstallsOnlyAnArchiveSignedLikeTheApp() throws Exception {
		// A 3000-byte file of zeros served as app.apk; no signatures are registered for it, so the
		// first run finds no match.
		Files.write(new File(wallpapers, "app.apk").toPath(), new byte[3000]);
		Activity app = start().get();
		String link = "http://wallpaper-host.example:8383/image/app.apk";
		File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");

		update(app, link);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A complete download reaches 100% and the saved file holds all 3000 bytes.
		assertEquals("进度:100%", ((TextView) dialog.findViewById(R.id.progress_textview)).getText());
		assertEquals(3000, apk.length());
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		// No install Intent is started for the archive that failed the check.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The same signature is given to the archive and to the installed app, so the second run
		// passes the check and starts the installer.
		Signature[] signatures = { new Signature("0a0b0c") };
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		pm.setPackageArchiveInfo(apk.getPath(), archive);
		// Edits the installed package's record in place so the app's own signature matches the
		// archive's.
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		update(app, link);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Nothing listens on port 8999, so the connection fails and the task toasts instead of
		// downloading.
		update(app, "http://wallpaper-host.example:8999/app.apk");
		assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveImageWritesAJpegAndTellsFreeSpace() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		String folder = wallpapers.getPath() + "/saved/";
		SaveImage.saveFile(bitmap, "s.jpg", folder);
		byte[] jpeg = Files.readAllBytes(new File(folder, "s.jpg").toPath());
		// A JPEG begins with the bytes FF D8; they are joined into one int, 0xFF << 8 | 0xD8 =
		// 0xFFD8, masking each byte to undo sign extension.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		Bitmap saved = BitmapFactory.decodeFile(folder + "s.jpg");
		assertEquals(30, saved.getWidth());
		assertEquals(20, saved.getHeight());

		// Registers 1000 available blocks for the card, so free space is expected as 1000 blocks
		// times BLOCK_SIZE, in kilobytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1000);
		assertEquals(1000 * ShadowStatFs.BLOCK_SIZE / 1024,
				new SaveImage(bitmap, "s.jpg", folder).freeSpaceOnSdcard());
	}

	@Test
	public void unknownServerPathGivesNothingAndSaysTheLinkIsInvalid() throws Exception {
		// From a worker thread, as the screens call it.
		FutureTask<String> request = new FutureTask<String>(() -> HttpPostRequest.getRequestJSON(
				RuntimeEnvironment.getApplication(), "http://wallpaper-host.example:8282/wallpaper/unknown"));
		// Run on its own thread, so the toast is posted to the main looper, which waitFor then
		// runs.
		new Thread(request).start();
		assertEquals("", request.get(10, TimeUnit.SECONDS));
		assertTrue(waitFor(() -> "请求链接无效".equals(ShadowToast.getTextOfLatestToast())));
	}
}
