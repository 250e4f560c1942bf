/*
 * Before each test the card is marked mounted, image URL content is returned as a stream, the
 * Weibo records are reset and the app folder at Config.PATH is deleted. A new temporary folder is
 * then served by WallpaperServer, which is stopped after the test. Emptying the app folder keeps
 * cached and downloaded files from leaking between tests. The shadows let the framework's own
 * TabActivity, ActivityGroup, TabHost and TabSpec code run, so the tab activities really start,
 * and Activity.getParent reads the real parent field. The static helpers write test images, launch
 * the app and pump the main looper while waiting for a condition.
 */
package com.prisanex.aiwan.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.prisanex.aiwan.mine.bean.Config;
import com.prisanex.aiwan.mine.bean.SaveImage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.WallpaperServer;
import weibo.WeiboService;

/**
 * Plays the phone's part for the tests and the start example: card mounted, image URLs read as
 * streams as on Android, the real TabHost running the tab activities, and the wallpaper stand-in
 * serving the folder {@link #wallpapers}.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = { Phone.RealTabActivity.class, Phone.RealActivityGroup.class,
		Phone.RealTabHost.class, Phone.RealTabSpec.class, Phone.ActivityParent.class,
		Phone.NoSandboxActivity.class })
public abstract class Phone {
	protected File wallpapers;
	private WallpaperServer server;

	@Before
	public void startPhone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// The content handler factory can be set only once per JVM and a second call throws an
			// Error, caught here so later tests keep the first factory; non-image types return
			// null so the default handling applies.
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null
					: new ContentHandler() {
						public Object getContent(URLConnection urlc) throws java.io.IOException {
							return urlc.getInputStream();
						}
					});
		} catch (Error alreadyInstalled) {
		}
		WeiboService.refuseSignIn = false;
		WeiboService.posts.clear();
		// Removes the app folder recursively, so each test starts with no cache and no downloads.
		delete(new File(Config.PATH));
		// A new served folder per test; images written into it before start() are the ones the app
		// receives.
		wallpapers = Files.createTempDirectory("wallpapers").toFile();
		server = new WallpaperServer(wallpapers);
	}

	@After
	public void stopPhone() {
		server.stop();
	}

	/** Puts a plain-coloured JPEG image called name into folder. */
	public static void image(File folder, String name, int color) throws Exception {
		// 64 by 48, so tests can recognise a decoded image by its width of 64.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		SaveImage.saveFile(bitmap, name, folder.getPath() + "/");
	}

	// Deletes depth first, since File.delete fails on a non-empty folder; a missing path has no
	// children and its delete just returns false.
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Starts the app from the launcher as Android would. */
	public static ActivityController<EnterActivity> start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(EnterActivity.class, launch).setup();
	}

	/** Whether the image view shows a loaded image rather than a placeholder resource. */
	public static boolean shows(ImageView image) {
		// getCreatedFromResId is -1 for drawables not created from a resource, such as a decoded
		// bitmap.
		return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == -1;
	}

	/** Runs the main thread's messages until done holds, for up to ten seconds. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		// 200 rounds of idle plus a 50 ms sleep make the ten-second limit; checking after each
		// idle lets work posted from other threads run first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ActivityParent {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ActivityParent {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class ActivityParent extends ShadowActivity {
		/**
		 * Reads Activity's mParent directly, so activities inside the tab host report
		 * EnterActivity as their parent.
		 */
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSandboxActivity {
		/**
		 * Answers false for every intent, so activity starts never treat an intent as a
		 * sandbox-activity intent.
		 */
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
