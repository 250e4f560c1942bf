/*
 * Lists downloaded wallpapers from the "download/" folder as a grid of thumbnails. The file list
 * comes from Config, and AsyncTaskLoad decodes and scales each file off the main thread, handing
 * each thumbnail to the adapter as soon as it is ready. onRestart rebuilds the list, the adapter
 * and the task so files changed elsewhere appear. Tapping a thumbnail opens GalleryFromSDActivity
 * with its position as "id", which that screen uses as an index into its own load of the same
 * folder.
 */
package com.prisanex.aiwan.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.prisanex.aiwan.mine.bean.Config;
import com.prisanex.aiwan.mine.bean.ManagerGridViewAdapter;
import com.weibo.android.R;

import java.io.File;
import java.util.List;

public class ManagerActivity extends Activity {
	private GridView gridView;
	private ManagerGridViewAdapter adapter;
	private   Bitmap bitmap;
	private Config config = new Config(this);
	public List<File> lists;
	
	@Override
	protected void onRestart() {
		lists = config.getFiles("download/");
		// A new adapter is set before the task starts, since the task copies the adapter field
		// when it is built.
		adapter = new ManagerGridViewAdapter(this);
		gridView.setAdapter(adapter);
		if(lists != null){
			new AsyncTaskLoad(this).execute();
		}
		
		super.onRestart();
	}
	@Override
	protected void onPause() {
	
		if(bitmap != null && bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
		super.onPause();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager);
		gridView = (GridView)findViewById(R.id.manager_gridview);
		
		lists = config.getFiles("download/");

		
		// A null list leaves the grid without an adapter and nothing to load.
		if(lists == null ){
			Toast.makeText(this, "您还未下载壁纸", Toast.LENGTH_SHORT).show();
		}else{
		gridView.setClipToPadding(true);
		adapter = new ManagerGridViewAdapter(this);
		gridView.setAdapter(adapter);
		// The task is built after adapter is assigned, because its fields copy adapter and lists
		// at construction.
		new AsyncTaskLoad(this).execute();
		}
		
		
	
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("id", position);
				intent.setClass(ManagerActivity.this, GalleryFromSDActivity.class);
				startActivity(intent);
				
			}
			
		});
		
	}
	
	
	class AsyncTaskLoad extends AsyncTask<Object, Bitmap, Object>{

		private Context context;
		// The list and grid this task was started for, so that a later onRestart replacing them
		// leaves this task's loop and thumbnails where they were.
		private List<File> lists = ManagerActivity.this.lists;
		private ManagerGridViewAdapter adapter = ManagerActivity.this.adapter;

		public AsyncTaskLoad(Context mContext) {
			super();
			this.context = mContext;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Bitmap decodeFile;
			Log.i("tag", "lists="+lists.size());
			for(int i=0;i<lists.size();i++){				
				String path = lists.get(i).toString();
				decodeFile = BitmapFactory.decodeFile(path);
				if(decodeFile != null){
					// A third of the screen width less 8 px by 240 px, e.g. 480 wide gives 152 x
					// 240; a file that fails to decode adds no thumbnail.
					Bitmap bt = Bitmap.createScaledBitmap(decodeFile, EnterActivity.SCREEN_WIDTH/3-8, 240 , true);
					// The full-size bitmap is freed as soon as the scaled copy exists, so only one
					// large decode is held at a time.
					decodeFile.recycle();
					if(bt != null){
						// Hands the bitmap to onProgressUpdate on the main thread, so thumbnails
						// appear one by one while the loop goes on.
						publishProgress(bt);
					}					
					
				}
				
				
			}			
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.d("mybug", "异步处理 结束");
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			for(Bitmap bitmap : values){
				// The adapter is changed only here, on the main thread.
				adapter.addPhoto(bitmap);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	

}
