/*
 * Sends one batched request to the ranking web service. For each modality the request carries
 * either that modality's best locally stored score as a "play", or a plain "rank" query when no
 * local score exists. On a good reply it stores the invited-friend count, the ranking and the
 * medals through their managers, drops the local scores that were sent, optionally shows new
 * medals, and reports to the callback. Every failure path ends in onRankingUpdateError or
 * onFacebookTokenExpired. The singleton must be created with init before getInstance returns
 * anything but null.
 */
package br.com.pelrerel.olimpiada.phone.providers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.managers.RankingManager;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.models.Medal;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.ModalityScores;
import br.com.pelrerel.olimpiada.phone.models.Ranking;
import br.com.pelrerel.olimpiada.phone.models.Request;
import br.com.pelrerel.olimpiada.phone.models.Requests;
import br.com.pelrerel.olimpiada.phone.models.Score;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.cocos2d.nodes.CCDirector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingProvider {

	/**
	 * Each method is called only when a non-null callback was passed to updateRanking; an update
	 * ends in exactly one of them, or in none when the callback is null.
	 */
	public interface RankingProviderCallback {
		void onRankingUpdate(Ranking ranking, Medals newMedals);
		void onRankingUpdateError(String message);
		void onFacebookTokenExpired();
	}
	
	/**
	 * Assigned only by init, so it stays null until init runs and is replaced on every later init
	 * call.
	 */
	private static RankingProvider sInstance;
	
	public static void init(AQuery aQuery) {
		sInstance = new RankingProvider(aQuery);
	}
	
	public static RankingProvider getInstance() {
		return sInstance;
	}
	
	private Context mContext;
	private AQuery mAndroidQuery;
	
	public RankingProvider(AQuery aQuery) {
		mContext = aQuery.getContext();
		mAndroidQuery = aQuery;
	}
	
	/**
	 * The Facebook user id must be a numeric string, since Long.valueOf parses it before any
	 * request is built.
	 */
	public void updateRanking(final RankingProviderCallback callback, final boolean showNewMedalsDialog) {	
		String ws = mContext.getString(R.string.olimbahiadas_ws);
		String facebookToken = FacebookManager.getFacebookLogin().first;
		Long userId = Long.valueOf(FacebookManager.getUserInfo().first);
		
		Requests requests = new Requests();
		
		// Snapshot of the local scores at send time, so the clearing step after the reply knows
		// exactly which scores went out.
		final List<ModalityScores> savedScores = new ArrayList<ModalityScores>();
		for (ModalitiesManager.Modality mod : ModalitiesManager.Modality.values()) {
			ModalityScores modalityScores = ScoreManager.getMyScores(mod);
			savedScores.add(modalityScores);
			Score myBestLocalScore = modalityScores.getMyBestLocalScore();
			// A modality with no local best score only asks for its ranking, while one with a
			// score submits it, so each modality contributes exactly one request.
			if (myBestLocalScore == null) {
				Request rankingRequest = new Request(mContext, Request.Type.Rank);
				rankingRequest.setModality(mod);
				requests.add(rankingRequest);
			} else {
				Request playRequest = new Request(mContext, Request.Type.Play);
				playRequest.setModality(myBestLocalScore.getModality());
				playRequest.setScore(myBestLocalScore);
				requests.add(playRequest);
			}
		}
		
		try {
			// A JSONException here, or an encoding failure building the body, is reported through
			// onRankingUpdateError and no request is sent.
			JSONObject jsonRequests = requests.toJson(facebookToken, userId);
			
			StringEntity entity = new StringEntity(jsonRequests.toString());
			Map<String, Object> params = new HashMap<String, Object>();
			// AQuery treats the "%entity" parameter as the raw POST body, so the JSON batch is
			// sent as is rather than as form fields.
			params.put("%entity", entity);
			
			mAndroidQuery.ajax(ws, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// Three outcomes: a transport failure or null body, a reply whose status is
					// not ok, or a good reply that is parsed.
					if (Utils.requestOk(status) && json != null) {
						if (Utils.statusOk(json)) {
							PinutsLog.d(this, "REQUEST: " + json.toString());
							
							try {
								// Friends are stored before the ranking is parsed, so a
								// JSONException in parseRanking leaves the new friend count saved
								// but stores no ranking or medals and keeps the local scores.
								parseInvitedFriends(json);
								
								Ranking ranking = new Ranking();
								Medals medals = new Medals();
								parseRanking(json, ranking, medals);
								
								saveRanking(ranking);
								updateMedals(medals);
								// Runs only after a successful parse, so a failed update keeps the
								// local scores to be sent again next time.
								uploadMyScores(savedScores);
								
								if (showNewMedalsDialog) {
									showNewMedalsNotificationIfNeeded(medals);
								}
								
								if (callback != null) {
									callback.onRankingUpdate(ranking, medals);
								}
							} catch (JSONException e) {	
								e.printStackTrace();
								
								if (callback != null) {
									callback.onRankingUpdateError(e.getMessage());
								}
							}	
							
						} else {
							// Stays null if the error reply lacks the expected fields; the finally
							// block still reports, then with a null message.
							String errorMessage = null;
							try {
								JSONArray response = json.getJSONArray("response");
								JSONObject jsonObject = response.getJSONObject(0);
								errorMessage = jsonObject.getString("error_message");
								PinutsLog.d(this, "REQUEST_ERROR: " + errorMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								if (callback != null) {
									// Any server message containing "FacebookToken" is routed to
									// onFacebookTokenExpired instead of the generic error.
									if (errorMessage != null && errorMessage.contains("FacebookToken")) {
										callback.onFacebookTokenExpired();
									} else {
										callback.onRankingUpdateError(errorMessage);
									}
								}
							}
						} 
					} else {
						String errorMessage = status.getError() + " | " + status.getMessage();
						PinutsLog.d(this, "REQUEST_ERROR: " + errorMessage);
						
						if (callback != null) {
							callback.onRankingUpdateError(errorMessage);
						}
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			if (callback != null) {
				callback.onRankingUpdateError(e.getMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			if (callback != null) {
				callback.onRankingUpdateError(e.getMessage());
			}
		}
	}
	
	/**
	 * The cast picks the single-score overload, so a null list clears with a null modality and
	 * restores nothing.
	 */
	private void uploadMyScores(List<ModalityScores> modalityScores) {
		if (modalityScores != null) {
			for (ModalityScores scores : modalityScores) {
				uploadMyScores(scores);
			}
		} else {
			uploadMyScores((ModalityScores) null);
		}
	}

	private void uploadMyScores(ModalityScores scores) {
		// Only the scores that were sent are cleared: one recorded while the request was in flight
		// (a date none of the sent ones has) stays for the next update.
		ModalityScores stored = scores != null ? ScoreManager.getMyScores(scores.getModality()) : null;
		ScoreManager.clearMyScores(scores != null ? scores.getModality() : null);
		if (stored != null) {
			// Dates identify scores. Example: sent dates {10, 20} and stored dates {10, 20, 30}
			// re-add only the score dated 30.
			List<Long> sentDates = new ArrayList<Long>();
			for (Score score : scores.getScores())
				sentDates.add(score.getDate());
			for (Score score : stored.getScores())
				if (!sentDates.contains(score.getDate()))
					ScoreManager.addMyScore(score);
		}
	}

	/**
	 * Reads "friends" from the first object of "response"; a missing key throws and aborts the
	 * whole update.
	 */
	private void parseInvitedFriends(JSONObject json) throws JSONException {
		JSONArray responses = json.getJSONArray("response");
		JSONObject response = responses.getJSONObject(0);
		int numInvitedFriends = response.getInt("friends");
		FacebookManager.setInvitedFriends(numInvitedFriends);
	}

	/**
	 * The first object of "response" holds a count n and keys "response_1" to "response_n", each
	 * an array whose first object is one sub-response; n = 2 reads response_1 and response_2.
	 */
	private void parseRanking(JSONObject json, Ranking ranking, Medals medals) throws JSONException {
		JSONArray responses = json.getJSONArray("response");
		JSONObject response = responses.getJSONObject(0);
		
		int numResponses = response.getInt("responses");
		
		for (int i = 1; i <= numResponses; i++) {
			String responseKey = "response_" + String.valueOf(i);
			JSONArray responseArray = response.getJSONArray(responseKey);
			JSONObject resp = responseArray.getJSONObject(0);
			
			// Only "rank" or "play" sub-responses that carry "ranking" add modality scores, while
			// badges are read from a sub-response of any type.
			if (resp.getString("type").equals("rank") || resp.getString("type").equals("play")) {
				if (resp.has("ranking")) {
					JSONArray rankingArray = resp.getJSONArray("ranking");
					ModalitiesManager.Modality modalityGame = ModalitiesManager.Modality.getModality(resp.getInt("game"));
					ModalityScores modalityScores = new ModalityScores(modalityGame);
					
					for (int j = 0; j < rankingArray.length(); j++) {
						JSONObject scoreJson = rankingArray.getJSONObject(j);
						
						Integer rank = scoreJson.getInt("position");
						Double scoreFloat = scoreJson.getDouble("score");
						String userId = String.valueOf(scoreJson.getLong("id"));
						String userName = scoreJson.getString("user");
						
						// The double score is narrowed to float and the numeric user id is turned
						// into a string.
						Score score = new Score(modalityGame, scoreFloat.floatValue(), userId, userName, rank);
						modalityScores.addScore(score);
					}
					
					// Called after every entry of this modality has been added.
					modalityScores.setMyBestScore();
					ranking.setModalityScore(modalityScores);
				}
			}
			
			if (resp.has("badges")) {
				JSONArray badgesArray = resp.getJSONArray("badges");
				
				for (int j = 0; j < badgesArray.length(); j++) {
					JSONObject badge = badgesArray.getJSONObject(j);
					
					Medal medal = new Medal(badge.getInt("id"));
					medal.setGame(badge.getString("game"));
					medal.setBadge(badge.getString("badge"));
					medal.setHow(badge.getString("how"));
					medal.setMessage(badge.getString("message"));
					medal.setAccrued(badge.getBoolean("accrued"));
					medal.setWhen(badge.getString("when"));
					
					medals.add(medal);
				}
			}
		}
		
		// Both lists are sorted once, after all sub-responses are merged.
		ranking.orderRanking();
		medals.orderMedals();
	}
	
	private void saveRanking(Ranking ranking) {
		RankingManager.setRanking(ranking.setUpdated());
	}
	
	private void updateMedals(Medals medals) {
		MedalsManager.updateMedals(medals);
	}
	
	private void showNewMedalsNotificationIfNeeded(final Medals newMedals) {
		// An AlertDialog must be built and shown on the UI thread, so the work is posted through
		// the cocos2d activity.
		CCDirector.theApp.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!newMedals.isEmpty()) {
					String message = "";
					// One badge per line: medals with badges A and B give "A\nB\n".
					for (Medal medal : newMedals) {
						message += medal.getBadge() + "\n";
					}
					
					AlertDialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.setTitle("Você ganhou novas medalhas:");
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
