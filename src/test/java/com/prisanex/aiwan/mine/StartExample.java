/*
 * Serves either the files of the folder named by the wallpapers system property or four coloured
 * images, then starts the app. It waits until every visible thumbnail is loaded and prints the
 * tabs, the grid's items with their load state, and every toast shown. It asserts nothing; the
 * printout is its result.
 */
package com.prisanex.aiwan.mine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.weibo.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The README's start: serves -Dwallpapers=DIR (or four plain-coloured images) from the wallpaper
 * stand-in, starts the app as Android would and prints what the screen shows.
 */
public class StartExample extends Phone {

	@Test
	public void showsTheStartScreen() throws Exception {
		String dir = System.getProperty("wallpapers");
		if (dir != null) {
			// Each file keeps its name in the served folder.
			for (File file : new File(dir).listFiles()) {
				Files.copy(file.toPath(), new File(wallpapers, file.getName()).toPath());
			}
		} else {
			int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
			for (int i = 0; i < colors.length; i++) {
				image(wallpapers, "wallpaper" + i + ".jpg", colors[i]);
			}
		}
		EnterActivity enter = start().get();
		final GridView grid = (GridView) enter.getCurrentActivity().findViewById(R.id.home_gridview);
		// Its result is ignored, so after ten seconds the printout goes ahead with whatever has
		// loaded.
		waitFor(() -> grid.getChildCount() > 0 && loaded(grid) == grid.getChildCount());

		TabWidget tabs = enter.getTabWidget();
		System.out.print("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			// The current tab's title is printed in brackets, for example " [title]", the others
			// plain.
			System.out.print((i == enter.getTabHost().getCurrentTab() ? " [" : " ") + title.getText()
					+ (i == enter.getTabHost().getCurrentTab() ? "]" : ""));
		}
		System.out.println("\nRecommend grid: " + grid.getAdapter().getCount() + " items");
		// Only created child views are listed, which can be fewer than the adapter's count.
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  " + grid.getAdapter().getItem(i) + "  thumbnail "
					+ (isLoaded(grid, i) ? "loaded" : "not loaded"));
		}
		System.out.println("Toasts:");
		// getShownToasts covers every toast of the run, not only the latest.
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("  " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
		}
	}

	private static boolean isLoaded(GridView grid, int i) {
		return shows((ImageView) grid.getChildAt(i).findViewById(R.id.imageview));
	}

	/**
	 * Counts children whose image view shows a decoded image rather than a placeholder.
	 */
	private static int loaded(GridView grid) {
		int count = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			count += isLoaded(grid, i) ? 1 : 0;
		}
		return count;
	}
}
