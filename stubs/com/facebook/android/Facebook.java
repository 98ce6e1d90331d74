// Stand-in for the Facebook Android SDK's Facebook class (a sign-in service, not rebuilt here). The
// login dialog asks for a user name: a name starts a session on this device (a new token valid for an
// hour, which the AsyncFacebookRunner stand-in knows by its token); the invite dialog takes friends'
// ids separated by commas. No network is used.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;
	/** How long a session lasts, in milliseconds. */
	static final long SESSION_MILLIS = 60 * 60 * 1000L;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	protected final String mAppId;
	protected String mAccessToken;
	protected long mAccessExpires;
	/** The user name of each session token started here, as the sign-in service would keep them. */
	static final Map<String, String> sSessions = new HashMap<String, String>();

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		final EditText name = new EditText(activity);
		name.setHint("Nome");
		new AlertDialog.Builder(activity).setTitle("Facebook").setView(name)
				.setPositiveButton("Entrar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String user = name.getText().toString().trim();
						if (user.isEmpty()) {
							listener.onFacebookError(new FacebookError("Nome em branco"));
							return;
						}
						mAccessToken = UUID.randomUUID().toString();
						sSessions.put(mAccessToken, user);
						mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
						Bundle values = new Bundle();
						values.putString("access_token", mAccessToken);
						values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
						listener.onComplete(values);
					}
				}).setNegativeButton("Cancelar", cancels(listener)).setCancelable(false).show();
	}

	private static DialogInterface.OnClickListener cancels(final DialogListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		};
	}

	/** A dialog login has no activity result to finish. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The "apprequests" dialog: the params' message and a field for friends' ids. */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final EditText ids = new EditText(context);
		ids.setHint("IDs dos amigos, separados por v\u00edrgula");
		new AlertDialog.Builder(context).setTitle("Facebook").setMessage(parameters.getString("message")).setView(ids)
				.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						int n = 0;
						for (String id : ids.getText().toString().split(",")) {
							if (!id.trim().isEmpty()) {
								values.putString("to[" + n++ + "]", id.trim());
							}
						}
						if (n > 0) {
							values.putString("request", String.valueOf(System.currentTimeMillis()));
						}
						listener.onComplete(values);
					}
				}).setNegativeButton("Cancelar", cancels(listener)).setCancelable(false).show();
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
