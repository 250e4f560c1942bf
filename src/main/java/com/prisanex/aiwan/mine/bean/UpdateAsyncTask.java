/*
 * Downloads an update package from a link to external storage while showing a progress dialog,
 * then hands it to the installer. onPreExecute builds the dialog and its progress views on the UI
 * thread. doInBackground streams the file in 1 KB chunks and publishes percent values, which
 * onProgressUpdate writes to the bar and the text. onPostExecute dismisses the dialog and, unless
 * the result is "fail", starts installation. Installation first checks that the archive's package
 * name and signatures match the running app.
 */
package com.prisanex.aiwan.mine.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class UpdateAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Context mContext;
	private AlertDialog downloadDialog;
	private String fileName;
	private TextView textView;
	private ProgressBar bar;
	private String link;
	private String apkName;
	
	public UpdateAsyncTask(Context mContext, String apkName ,String link) {
		this.mContext = mContext;
		this.apkName = apkName;
		this.link = link;
	}

	@Override
	protected String doInBackground(Integer... params) {
		
		// Kept in a field so installAPK can find the same file after the download.
		fileName = Environment.getExternalStorageDirectory() + "/" + apkName;
		FileOutputStream fos = null;
		InputStream is = null;
		File file = new File(Environment.getExternalStorageDirectory()
				.toString());
		if (!file.exists()) {
			file.mkdirs();
		}
		int count = 0;
		String result = "";
		try {
			URL url = new URL(link);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();

			int length = conn.getContentLength();
			fos = new FileOutputStream(fileName);
			byte[] buffer = new byte[1024];

			int number = 0;
			while ((number = is.read(buffer)) != -1) {
				count += number;
				// Percent is bytes read so far over the content length; 512000 of 2048000 bytes
				// gives 25.
				int val = (int) ((float) count / length * 100);
				// 实时更新进度
				fos.write(buffer, 0, number);
				publishProgress(val);
				fos.flush();
				// The result becomes success only once at least one chunk is read. An empty body
				// with no error returns "", which onPostExecute does not treat as failure.
				result = "success";
			}
		} catch (Exception el) {
			// 下载出错
			result = "fail";
			el.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// A failed close also marks the result as fail, overriding an earlier success.
					result = "fail";
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if ("fail".equals(result)) {
			Toast.makeText(mContext, "连接服务器失败", Toast.LENGTH_SHORT).show();
		}
		// The dialog is set in onPreExecute, which runs before the download, so this branch is
		// reached for every result.
		if (downloadDialog != null) {
			// 关闭下载提示
			downloadDialog.dismiss();
			// 启动apk安装
			if (!"fail".equals(result)) {
				installAPK();
			}
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int val = values[0];
		// bar and textView exist only after showDownloaddialog, which onPreExecute calls before
		// any progress is published.
		bar.setProgress(val);
		// 更新进度值
		textView.setText("进度:" + val + "%");
		super.onProgressUpdate(values);
	}

	private void showDownloaddialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("正在下载新版");
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		textView = (TextView) v.findViewById(R.id.progress_textview);
		bar = (ProgressBar) v.findViewById(R.id.progressbar);
		textView.setText("进度:0");
		dialog.setView(v);
		// With no listener, the button only closes the dialog; nothing cancels the task, so the
		// download carries on.
		dialog.setNegativeButton("取消", null);
		downloadDialog = dialog.create();
		downloadDialog.show();
	}

	@Override
	protected void onPreExecute() {

		showDownloaddialog();

		super.onPreExecute();
	}

	private void installAPK() {
		File file = new File(fileName);
		if (!file.exists()) {
			Toast.makeText(mContext, "找不到下载的文件", Toast.LENGTH_SHORT).show();
			return;
		}
		// Refuses to install unless the archive shares both package name and signatures with the
		// running app.
		if (!hasSameSigner(file)) {
			Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file URI to the system package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	private boolean hasSameSigner(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		// An unreadable archive, one without signatures, or one for another package fails the
		// check before the installed app is queried.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo current = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// the counts must also match.
			return Arrays.equals(archive.signatures, current.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
