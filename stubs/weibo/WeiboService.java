/*
 * Stand-in for Sina Weibo's sign-in and upload service, which is not rebuilt here. Sign-in
 * answers a new token (unless a test has set refuseSignIn); upload accepts only a token that it
 * issued and a picture file that exists and decodes, keeps the post and logs it.
 */
package weibo;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class WeiboService {
	public static boolean refuseSignIn;
	/** Each accepted post as { status text, picture path }. */
	public static final List<String[]> posts = new ArrayList<String[]>();
	private static final Set<String> tokens = new HashSet<String>();

	public static String signIn() {
		if (refuseSignIn) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	public static boolean upload(String token, String status, String picture) {
		if (!tokens.contains(token) || BitmapFactory.decodeFile(picture) == null) {
			return false;
		}
		posts.add(new String[] { status, picture });
		Log.i("WeiboService", "posted \"" + status + "\" with " + picture);
		return true;
	}
}
