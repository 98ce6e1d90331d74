// Stand-in for the Facebook Android SDK's AsyncFacebookRunner (a sign-in service, not rebuilt here).
// "me" answers the session's user, with an id that stays the same for a name; logout ends the
// session. Answers come on the calling thread; no network is used.
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	protected final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(String graphPath, RequestListener listener, Object state) {
		String name = Facebook.sSessions.get(mFacebook.getAccessToken());
		if (!mFacebook.isSessionValid() || name == null) {
			listener.onFacebookError(new FacebookError("Sess\u00e3o inv\u00e1lida"), state);
			return;
		}
		if (!"me".equals(graphPath)) {
			listener.onFileNotFoundException(new FileNotFoundException(graphPath), state);
			return;
		}
		try {
			JSONObject me = new JSONObject();
			me.put("id", userId(name));
			me.put("name", name);
			listener.onComplete(me.toString(), state);
		} catch (JSONException e) {
			listener.onFacebookError(new FacebookError(e.getMessage()), state);
		}
	}

	public void logout(Context context, RequestListener listener, Object state) {
		Facebook.sSessions.remove(mFacebook.getAccessToken());
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		listener.onComplete("true", state);
	}

	/** A positive numeric id derived from the name, the same for the same name. */
	static String userId(String name) {
		return String.valueOf(100000000L + (name.hashCode() & 0x7fffffffL));
	}
}
