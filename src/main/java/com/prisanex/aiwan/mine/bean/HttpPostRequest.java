/*
 * Sends a POST with no body to a URL and returns the response body as a string, with connect and
 * read timeouts of 10 seconds each. Some status codes and network errors are reported to the user
 * as short toasts posted to the main thread, while the caller only ever sees the returned string.
 */
package com.prisanex.aiwan.mine.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpPostRequest{
	
	/**
	 * Must run off the UI thread because execute blocks; the toasts are posted to the UI thread.
	 * Callers get "" for non-200 codes, null entities and IO errors alike.
	 */
	public static String getRequestJSON(Context mContext,String urlString)
	{
		   String json = "";
		   
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpPost post = new HttpPost(urlString);
		try {
			  //设置连接超时
	        HttpConnectionParams  
	        .setConnectionTimeout(httpClient.getParams(), 10000);
		    //设置请求超时
	        HttpConnectionParams  
	        .setSoTimeout(httpClient.getParams(), 10000);
		    HttpResponse response = httpClient.execute(post);
			int code=response.getStatusLine().getStatusCode();
			// Only a 200 response yields a body; any status other than 404 and 500 returns "" with
			// no toast.
			if(code==HttpStatus.SC_OK){
				HttpEntity entity = response.getEntity();  
		        //转换结果实体为String类型  
		        if (entity != null) {  
		            json = EntityUtils.toString(entity);  
		        }   
			}else if(code ==HttpStatus.SC_NOT_FOUND){
				toast(mContext, "请求链接无效");
			}else if(code==HttpStatus.SC_INTERNAL_SERVER_ERROR){
				toast(mContext, "服务器出错");
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			toast(mContext, "网络连接超时");
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			toast(mContext, "网络中断");
		}
		catch (IOException e) {
			e.printStackTrace();
		} 
		// Runs after a successful read as well as after each caught exception; the body is already
		// copied into json by then.
		httpClient.getConnectionManager().shutdown();
		return json;  
	}

	private static void toast(final Context mContext, final String text) {
		// A Handler on the main looper lets callers on background threads show toasts, which need
		// a looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
