/*
 * Fetches the player's medals from the game's web service and reports the outcome to a
 * MedalsProviderCallback. init creates the single instance that getInstance returns, which is null
 * until then. updateMedals sends one Badges request with the stored Facebook token and user number
 * through AQuery. Its callback separates a transport failure, a service-level failure whose
 * error_message may point at an expired Facebook token, and success, where the invited-friend
 * count and the medals are stored and the medals passed on. Errors raised before the request is
 * sent are reported to the callback directly.
 */
package br.com.pelrerel.olimpiada.phone.providers;

import android.content.Context;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalsProvider {
	private static MedalsProvider sInstance;

	public static void init(AQuery androidQuery) {
    	sInstance = new MedalsProvider(androidQuery);
    }

	public static MedalsProvider getInstance() {
		return sInstance;
	}

    private Context mContext;
    private AQuery mAndroidQuery;

    /**
     * Each outcome branch below calls one of these: onMedalsUpdate with the parsed medals,
     * onMedalsUpdateError with a message that can be null, or onFacebookTokenExpired.
     */
    public interface MedalsProviderCallback {
    	void onMedalsUpdate(Medals medals);
    	void onMedalsUpdateError(String error);
    	void onFacebookTokenExpired();
    }
    
    public MedalsProvider(AQuery androidQuery) {
    	mContext = androidQuery.getContext();
    	mAndroidQuery = androidQuery;
    }

	/**
	 * callback may be null; the reply is then still parsed and stored, and the outcome is simply
	 * not reported.
	 */
	public void updateMedals(final MedalsProviderCallback callback) {
		String url = mContext.getString(R.string.olimbahiadas_ws);
		String facebookToken = FacebookManager.getFacebookLogin().first;
		Long userNumber = Long.valueOf(FacebookManager.getUserInfo().first);
		
		Requests requests = new Requests();
		Request request = new Request(mContext, Request.Type.Badges);
		requests.add(request);

		try {
			JSONObject jsonRequests = requests.toJson(facebookToken, userNumber);

			StringEntity entity = new StringEntity(jsonRequests.toString());
			Map<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("%entity", entity);

			mAndroidQuery.ajax(url, httpParams, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if (Utils.requestOk(status) && (json != null)) {
						// The HTTP exchange succeeded, but the body must also pass Utils.statusOk
						// before it is treated as data.
						if (Utils.statusOk(json)) {
							PinutsLog.d(this, "REQUEST: " + json.toString());

							try {
								// Same order as the invite flow: the friend count is saved before
								// the medals, so a later JSONException leaves it stored and
								// reports onMedalsUpdateError.
								parseInvitedFriends(json);							
								Medals medals = new Medals();
								parseMedals(json, medals);
								saveMedals(medals);

								if (callback != null) {
									callback.onMedalsUpdate(medals);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (callback != null) {
									callback.onMedalsUpdateError(e.getMessage());
								}
							}
						} else {
							// Stays null if the error body lacks response[0].error_message, and
							// onMedalsUpdateError then receives null.
							String error = null;
							try {
								JSONArray response = json.getJSONArray("response");
								JSONObject responseObj = response.getJSONObject(0);
								error = responseObj.getString("error_message");
								PinutsLog.d(this, "REQUEST_ERROR: " + error);
								
							} catch (JSONException e) {
								e.printStackTrace();
								
							} finally {
								// The finally block makes sure the caller hears back even when
								// reading the error message fails.
								if (callback != null) {
									// Token expiry is recognised only by the substring
									// FacebookToken: a message such as "Invalid FacebookToken"
									// calls onFacebookTokenExpired, while any other message, or
									// null, goes to onMedalsUpdateError.
									if (error != null && error.contains("FacebookToken")) {
										callback.onFacebookTokenExpired();
									} else {
										callback.onMedalsUpdateError(error);
									}
								}
							}
						}
					} else {
						// Transport failures join code and message, so status 500 with message
						// Server Error gives "500 | Server Error".
						String error = status.getError() + " | " + status.getMessage();
						PinutsLog.d(this, "REQUEST_ERROR: " + error);
						if (callback != null) {
							callback.onMedalsUpdateError(error);
						}
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Serialization failures happen before any request is sent, so the callback runs right
			// away on the calling thread.
			if (callback != null) {
				callback.onMedalsUpdateError(e.getMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onMedalsUpdateError(e.getMessage());
			}
		}
	}

	private void parseInvitedFriends(JSONObject json) throws JSONException {
		JSONArray response = json.getJSONArray("response");
		JSONObject responseObj = response.getJSONObject(0);
		
		int invitedFriends = responseObj.getInt("friends");
		FacebookManager.setInvitedFriends(invitedFriends);
	}

	private void parseMedals(JSONObject json, Medals medals) throws JSONException {
		JSONArray response = json.getJSONArray("response");
		JSONObject responseObj = response.getJSONObject(0);
		
		int responses = responseObj.getInt("responses");
		// Keys are 1-based: responses = 3 reads response_1 through response_3.
		for (int i = 1; i <= responses; i++) {
			String key = "response_" + String.valueOf(i);
			JSONArray requestResult = responseObj.getJSONArray(key);
			JSONObject resultObj = requestResult.getJSONObject(0);
			
			String type = resultObj.getString("type"); 
			// Here only results of type badges are taken, and each of the seven medal fields must
			// be present or the whole parse fails.
			if (type.equals("badges") && resultObj.has("badges")) {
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
		// MedalsManager receives the value returned by setUpdated rather than medals itself.
		MedalsManager.setMyMedals(medals.setUpdated());
	}

}
