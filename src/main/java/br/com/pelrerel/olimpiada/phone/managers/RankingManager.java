/*
 * Keeps one Ranking as JSON in private SharedPreferences under the key "Ranking", using Gson to
 * convert both ways. init must receive a Context before any other call, since every method reads
 * CONTEXT. Reads fall back to an empty Ranking when nothing is stored or parsing fails, and both
 * reads and writes call orderRanking. updatedRanking and forceUpdate load the stored ranking,
 * change it and write it back.
 */
package br.com.pelrerel.olimpiada.phone.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.pelrerel.olimpiada.phone.models.Ranking;

import com.google.gson.Gson;

public class RankingManager {
	public static Context CONTEXT = null;
	private static final String SHARED_PREFS_NAME = "br.pinuts.pelrerel.olimpiadas.utils.RankingManager";
	
	public static void init(Context context) {
		CONTEXT = context;
	}
	
	public static Ranking getRanking() {
		SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		String json = prefs.getString("Ranking", null);
		Ranking ret = null;
		if (json != null) {
			try {
				Gson gson = new Gson();
				ret = gson.fromJson(json, Ranking.class);
				ret.orderRanking();
			} catch (Exception ex) {
				ret = new Ranking();
			}
		} else {
			ret = new Ranking();
		}
		return ret;
	}
	
	public static void setRanking(Ranking ranking) {
		String json = null;
		
		// A null ranking writes null for the key, so the next getRanking returns an empty Ranking.
		if (ranking != null) {
			ranking.orderRanking();
			
			Gson gson = new Gson();
			json = gson.toJson(ranking);
		}
		
		SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("Ranking", json);
		// commit writes synchronously, so a getRanking that follows sees the new value.
		edit.commit();
	}
	
	public static void updatedRanking(Ranking newRanking) {
		Ranking current = getRanking();
		current.update(newRanking);
		setRanking(current);
	}
	
	public static void forceUpdate() {
		Ranking current = getRanking();
		Ranking updated = current.forceUpdate();
		setRanking(updated);
	}
	
	public static void clearRanking() {
		SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Removes every key in this preferences file, not only the ranking key.
		edit.clear();
		edit.commit();
	}
}
