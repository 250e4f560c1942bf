/*
 * Shows recommended wallpaper thumbnails in a grid, fetched page by page from a server. The first
 * page loads on a worker thread in onCreate. AutoLoadListener calls callBack for further pages,
 * each request built from urlHead, offset and limit. Each page gives names that are kept in
 * jsonList and, with thumbStr in front, in urlList, which the adapter displays; offset moves on by
 * the count received. Worker threads and the main thread share the url and json fields, and
 * results are handed to the main thread through handler. Tapping a thumbnail opens GalleryActivity
 * with the full name list and the tapped position.
 */
package com.prisanex.aiwan.mine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.prisanex.aiwan.mine.bean.AutoLoadListener;
import com.prisanex.aiwan.mine.bean.Config;
import com.prisanex.aiwan.mine.bean.GetJSON;
import com.prisanex.aiwan.mine.bean.HomeGridViewAdapter;
import com.prisanex.aiwan.mine.bean.HttpPostRequest;
import com.weibo.android.R;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {
	private GridView gridView;
	private HomeGridViewAdapter adapter;
	private String url;
	private String json;
	/**
	 * Page URL is this plus offset and limit, e.g. 0 and 18 give ".../recommend/0/18".
	 */
	private String urlHead = "http://wallpaper-host.example:8282/wallpaper/recommend/";
	private String thumbStr = "http://wallpaper-host.example:8383/image/";
	private List<String> jsonList = new ArrayList<String>();
	/**
	 * Thumbnail URLs the adapter shows, in the same order as jsonList, so one grid position
	 * indexes both.
	 */
	private List<String> urlList = new ArrayList<String>();
	private List<String> callbackList = new ArrayList<String>();
	private ProgressDialog dialog;
	private int offset = 0;
	/**
	 * Number of items asked for per page.
	 */
	private int limit = 18;
	private String cachePath = "smallcache/";
	private GetJSON getJSON = new GetJSON();
	public static int dmW;
	public static int dmH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		gridView = (GridView)findViewById(R.id.home_gridview);
		url = urlHead+offset+"/"+limit;
		// The first page is asked for on a worker thread and fills the grid when it comes back; when
		// the request fails the grid stays empty.
		new Thread() {
			public void run() {
				json = HttpPostRequest.getRequestJSON(HomeActivity.this, url);
				// handler belongs to the main thread, so the lists and adapter change only there;
				// the runnable cannot run before onCreate returns, so adapter is already assigned
				// below.
				handler.post(new Runnable() {
					public void run() {
						if(json != null){
							jsonList = getJSON.getJSONArray(json);
							// After the first page offset equals the items received, e.g. 18, so
							// the next request is ".../18/18".
							offset = jsonList.size();
							for(int i = 0;i<jsonList.size();i++){
								urlList.add(thumbStr+jsonList.get(i));
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
		// urlList is passed by reference, so later adds followed by notifyDataSetChanged reach the
		// grid.
		adapter = new HomeGridViewAdapter(HomeActivity.this,urlList,gridView,cachePath);
		gridView.setAdapter(adapter);
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		gridView.setOnScrollListener(autoLoadListener);
		gridView.setOnItemClickListener(gridView_listener);	
		

	}
	
	@Override
	protected void onResume() {
	
		// Only warns; loading is not retried here.
		if(!Config.isNetworkAvailable(this)){
			Toast.makeText(this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}

	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {         
        public void execute() {			
			// The offset moves forward only by the items a page brings, so a failed page is asked
			// for again next time.
			url = urlHead+offset+"/"+limit;
			// The request runs on a worker thread behind the progress dialog, which the handler
			// dismisses and which keeps a second scroll from asking for the same page meanwhile.
			dialog = ProgressDialog.show(HomeActivity.this, "爱玩美图提醒您:", "加载中······");
			new Thread() {
				public void run() {
					json = HttpPostRequest.getRequestJSON(HomeActivity.this, url);
					handler.post(new Runnable() {
						public void run() {
							// The server answers "empty" when there are no more items; a failed
							// request gives "" and adds nothing.
							if(json == null || json.equals("empty")){
								if("empty".equals(json)){
									Toast.makeText(HomeActivity.this, "亲,已经没有更多图片了", Toast.LENGTH_SHORT).show();
								}
							}else{
								callbackList = getJSON.getJSONArray(json);
								// e.g. offset 18 plus 18 new items gives 36.
								offset = offset + callbackList.size();
								for(int i = 0;i<callbackList.size();i++){
									urlList.add(thumbStr+callbackList.get(i));
									jsonList.add(callbackList.get(i));
								}
								Toast.makeText(HomeActivity.this, "加载中······", Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
							}
						}
					});
					// Sent after the post, so on the main queue the list update runs before
					// handleMessage dismisses the dialog; it is sent when the request fails too.
					handler.sendEmptyMessage(0);
				}
			}.start();
					
		}
	};
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// dialog is created in callBack, the only place that sends this handler a message;
			// posted runnables do not reach handleMessage.
			dialog.dismiss();
			super.handleMessage(msg);                               
		}	
		
	};
	private AdapterView.OnItemClickListener gridView_listener = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Intent intent = new Intent();
			// The whole jsonList goes in as the single element of this list, with the tapped
			// position as "id", so the next screen can index the same names.
			ArrayList list = new ArrayList();
			list.add(jsonList);
			intent.putParcelableArrayListExtra("jsonList",list);
			intent.putExtra("id", position);
			intent.setClass(HomeActivity.this, GalleryActivity.class);
			startActivity(intent);						
		}
		
	};
	
	
	// 监听返回键，退出程序
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("爱玩美图提醒您:")
					.setMessage("您确定要退出爱玩美图吗？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton("取消", null).show();
			// Returning true consumes the back key; the activity closes only when the dialog's
			// positive button calls finish.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
