package com.prisanex.aiwan.mine.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's folder on external storage, and the checks the screens share.
 */
public class Config {
	/**
	 * Ends with "/", so a sub folder such as "download/" is appended directly.
	 */
	public static String PATH = Environment.getExternalStorageDirectory().getPath() + "/aiwan/";
	private Context context;

	public Config(Context context) {
		this.context = context;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// There is no active network when info is null.
		return info != null && info.isConnected();
	}

	/**
	 * The files in PATH + folder in name order, or null when that folder does not exist.
	 */
	public List<File> getFiles(String folder) {
		// listFiles returns null when the path is missing or is not a folder.
		File[] files = new File(PATH + folder).listFiles();
		if (files == null) {
			return null;
		}
		// Files sort by path name, so "d0.jpg" comes before "d1.jpg", but "w10.jpg" also comes
		// before "w2.jpg".
		Arrays.sort(files);
		// Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
		return new ArrayList<File>(Arrays.asList(files));
	}
}
