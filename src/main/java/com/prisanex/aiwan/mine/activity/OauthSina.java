package com.prisanex.aiwan.mine.activity;

import android.content.Context;
import android.widget.Toast;

import com.prisanex.aiwan.mine.bean.Config;
import com.weibo.android.R;

import weibo.WeiboService;

/**
 * Shares a downloaded wallpaper to Sina Weibo, signing in on a screen's first share or when no
 * token is held yet.
 */
public class OauthSina {
	/**
	 * Static, so one token is shared by every OauthSina and every screen for the life of the
	 * process.
	 */
	private static String token;
	private Context context;
	private String selectName;
	private int tag;

	public OauthSina(Context context, String selectName, int tag) {
		this.context = context;
		this.selectName = selectName;
		this.tag = tag;
	}

	public void Oauth() {
		// Tag 0 signs in again even when a token is already held.
		if (tag == 0 || token == null) {
			token = WeiboService.signIn();
		}
		// A refused sign-in leaves token null, so the next share tries again.
		if (token == null) {
			Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean sent = WeiboService.upload(token, "分享一张来自爱玩美图的壁纸",
				Config.PATH + "download/" + selectName);
		Toast.makeText(context, sent ? R.string.send_sucess : R.string.send_failed, Toast.LENGTH_SHORT).show();
	}
}
