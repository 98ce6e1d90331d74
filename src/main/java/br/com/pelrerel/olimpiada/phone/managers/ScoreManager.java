/*
 * Keeps the player's scores per modality as JSON in private SharedPreferences, one key per
 * modality taken from ModalityScores. init must receive a Context before any other call. Adding a
 * score loads that modality's set, or a new empty one, adds the score and saves it back. Each load
 * and save calls orderScores, so the stored JSON and the returned object are both ordered.
 * clearMyScores removes one modality's key, or every key when given null.
 */
package br.com.pelrerel.olimpiada.phone.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.models.ModalityScores;
import br.com.pelrerel.olimpiada.phone.models.Score;

import com.google.gson.Gson;

public class ScoreManager {
	public static Context CONTEXT = null;
	private static final String SHARED_PREFS_NAME = "br.pinuts.pelrerel.olimpiadas.utils.ScoreManager";

	public static void init(Context context) {
		CONTEXT = context;
	}

	public static ModalityScores getMyScores(ModalitiesManager.Modality modality) {
		ModalityScores ret = null;
		SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		String json = prefs.getString(ModalityScores.getSharedPreferencesKey(modality), null);
		if (json != null) {
			try {
				Gson gson = new Gson();
				ret = gson.fromJson(json, ModalityScores.class);
				ret.orderScores();
			} catch (Exception ex) {
				ret = new ModalityScores(modality);
			}
		} else {
			ret = new ModalityScores(modality);
		}
		return ret;
	}

	public static void setMyScores(ModalityScores scores) {
		// scores must not be null; ordering before serializing keeps the stored JSON sorted.
		scores.orderScores();

		Gson gson = new Gson();
		String json = gson.toJson(scores);

		SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// The key comes from the scores object, while getMyScores uses the static form with a
		// modality, so the two must match for a saved set to be read back.
		edit.putString(scores.getSharedPreferencesKey(), json);
		edit.commit();
	}
	
	public static void addMyScore(Score score) {
		ModalitiesManager.Modality modality = score.getModality();
		// Read-modify-write: concurrent calls for the same modality can overwrite each other's
		// added score.
		ModalityScores ms = getMyScores(modality);
		ms.addScore(score);
		setMyScores(ms);
	}
	
	public static void addMyScore(Float gross, ModalitiesManager.Modality modality) {
		String fid = null, fName = null;
		Pair<String, String> info = FacebookManager.getUserInfo();
		// Without Facebook user info, both id and name are null and the score is stored without a
		// user.
		fid = info != null ? info.first : null;
		fName = info != null ? info.second : null;
		
		Score score = new Score(modality, gross, fid, fName, -1);
		addMyScore(score);
	}
	
	public static void clearMyScores(ModalitiesManager.Modality modality) {
		SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		if (modality != null) {
			edit.remove(ModalityScores.getSharedPreferencesKey(modality));
		} else {
			edit.clear();
		}
		edit.commit();
	}
}
