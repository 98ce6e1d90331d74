/*
 * Tells the game's web service that friends were invited and applies its reply. The invited-friend
 * count goes to FacebookManager, any medals in the reply go to MedalsManager, and on request a
 * dialog lists them. init creates the single instance that getInstance hands out, which is null
 * until init runs. inviteFriends wraps the Facebook response bundle in one InviteFriends request,
 * serializes it with the stored token and user number and posts it with AQuery, and the reply is
 * parsed in the AQuery callback. Failures are only printed, never reported to the caller.
 */
package br.com.pelrerel.olimpiada.phone.providers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.models.Medal;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.Request;
import br.com.pelrerel.olimpiada.phone.models.Requests;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.cocos2d.nodes.CCDirector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProvider {
	/**
	 * Each init replaces the instance, so the latest AQuery and its context are the ones used.
	 */
	private static FacebookProvider sInstance;

	public static void init(AQuery androidQuery) {
    	sInstance = new FacebookProvider(androidQuery);
    }

	public static FacebookProvider getInstance() {
		return sInstance;
	}

    private Context mContext;
    private AQuery mAndroidQuery;
    
    public FacebookProvider(AQuery androidQuery) {
    	mContext = androidQuery.getContext();
    	mAndroidQuery = androidQuery;
    }

	public void inviteFriends(Bundle response, final boolean showNewMedalsDialog) {
		String url = mContext.getString(R.string.olimbahiadas_ws);
		// Requires a stored Facebook login and user info; a user id that is not numeric makes
		// Long.valueOf throw NumberFormatException.
		String facebookToken = FacebookManager.getFacebookLogin().first;
		Long userNumber = Long.valueOf(FacebookManager.getUserInfo().first);
		
		Requests requests = new Requests();
		Request request = new Request(mContext, Request.Type.InviteFriends);
		request.setBundle(response);
		requests.add(request);

		try {
			JSONObject jsonRequests = requests.toJson(facebookToken, userNumber);

			// The StringEntity constructor declares UnsupportedEncodingException, which is what
			// the outer catch handles.
			StringEntity entity = new StringEntity(jsonRequests.toString());
			Map<String, Object> httpParams = new HashMap<String, Object>();
			// AQuery treats the %entity key as the raw request body, so the JSON is posted as-is
			// instead of as form fields.
			httpParams.put("%entity", entity);

			mAndroidQuery.ajax(url, httpParams, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// A failed HTTP status or an empty body is dropped without any message or
					// dialog.
					if (Utils.requestOk(status) && (json != null)) {
						PinutsLog.d(this, "REQUEST: " + json.toString());

						try {
							// The friend count is stored first, so a JSONException while reading
							// medals leaves it saved while the medals are not.
							parseInvitedFriends(json);							
							Medals medals = new Medals();
							parseMedals(json, medals);
							saveMedals(medals);
							
							if (showNewMedalsDialog) {
								showNewMedalsNotificationIfNeeded(medals);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseInvitedFriends(JSONObject json) throws JSONException {
		// Expects a body shaped like
		// {"response":[{"friends":3,"responses":1,"response_1":[{...}]}]}; any missing key throws
		// JSONException.
		JSONArray response = json.getJSONArray("response");
		JSONObject responseObj = response.getJSONObject(0);
		
		int invitedFriends = responseObj.getInt("friends");
		FacebookManager.setInvitedFriends(invitedFriends);
	}

	private void parseMedals(JSONObject json, Medals medals) throws JSONException {
		JSONArray response = json.getJSONArray("response");
		JSONObject responseObj = response.getJSONObject(0);
		
		int responses = responseObj.getInt("responses");
		// Result keys are numbered from 1: responses = 2 means response_1 and response_2 are read.
		for (int i = 1; i <= responses; i++) {
			String key = "response_" + String.valueOf(i);
			JSONArray requestResult = responseObj.getJSONArray(key);
			JSONObject resultObj = requestResult.getJSONObject(0);
			
			String type = resultObj.getString("type"); 
			// Only results of type friends that carry badges contribute medals; each of the seven
			// medal fields is required, and one missing field aborts the whole parse.
			if (type.equals("friends") && resultObj.has("badges")) {
				JSONArray badges = resultObj.getJSONArray("badges");
				for (int n = 0; n < badges.length(); n++) {
					JSONObject medalObj = badges.getJSONObject(n);
					Medal medal = new Medal(medalObj.getInt("id"));
					medal.setGame(medalObj.getString("game"));										
					medal.setBadge(medalObj.getString("badge"));
					medal.setHow(medalObj.getString("how"));
					medal.setMessage(medalObj.getString("message"));
					medal.setAccrued(medalObj.getBoolean("accrued"));
					medal.setWhen(medalObj.getString("when"));
					
					medals.add(medal);
				}
			}
		}
		
		medals.orderMedals();
	}

	private void saveMedals(Medals medals) {
		// These medals go to MedalsManager.updateMedals, while MedalsProvider stores its list
		// through setMyMedals instead.
		MedalsManager.updateMedals(medals);
	}

	private void showNewMedalsNotificationIfNeeded(final Medals newMedals) {
		CCDirector.theApp.runOnUiThread(new Runnable() {				
		    @Override
			public void run() {
		    	// An empty list shows no dialog at all.
		    	if (!newMedals.isEmpty()) {
		    		String message = "";
		    		for (Medal medal: newMedals) {
		    			// One badge name per line: badges A and B give the message A, newline, B,
		    			// newline.
		    			message += medal.getBadge() + "\n";
		    		}
		    		
					AlertDialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.setTitle("Voc\u00ea ganhou novas medalhas:");
					dialog.setMessage(message);
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
					    }
					});
			        dialog.show();
		    	}
		    }
		});
	}
}
