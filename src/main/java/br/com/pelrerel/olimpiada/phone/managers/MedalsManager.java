/*
 * Saves one Medals object as Gson JSON under the key "Medals" in its own private SharedPreferences
 * file, using a Context that init must set first. Reads deserialize the JSON and call orderMedals,
 * and writes call orderMedals before serializing. forceUpdate and updateMedals load the stored
 * object, change it through Medals and save it again.
 */
package br.com.pelrerel.olimpiada.phone.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.pelrerel.olimpiada.phone.models.Medals;

import com.google.gson.Gson;

public class MedalsManager {
	
	private static final String SHARED_PREFS_NAME = "br.pinuts.pelrerel.olimpiadas.utils.MedalsManager";
	
    public static Context CONTEXT;
	
    public static void init(Context context) {
        MedalsManager.CONTEXT = context;
    }
    
    
    /**
     * Missing, blank or unreadable JSON gives a new Medals instead of null. Any exception from
     * parsing or from orderMedals, including a null from fromJson, falls back to a new instance.
     */
    public static Medals getMyMedals() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        String json = prefs.getString("Medals", null);
        Medals medals = null;
        if ((json != null) && (json.trim().length() > 0)) {
	        try {
	        	Gson gson = new Gson();
	        	medals = gson.fromJson(json, Medals.class);
	        	medals.orderMedals();
	        } catch (Exception e) {
	        	medals = new Medals();
	        }
        } else {
        	medals = new Medals();
        }
    	return medals;        
    }
    
    /**
     * Ordering before serializing means the stored JSON always holds the ordered form; medals must
     * not be null.
     */
    public static void setMyMedals(Medals medals) {
    	medals.orderMedals();    	
		Gson gson = new Gson();
		String json = gson.toJson(medals);
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Medals", json);
        editor.commit();        	    	
    }


    public static void forceUpdate() {
    	Medals medals = getMyMedals();
    	// Saves whatever Medals.forceUpdate returns, which may be a different object from the one
    	// loaded.
    	medals = medals.forceUpdate();
    	setMyMedals(medals);
    }
    
    
    /**
     * After the key is removed, the next getMyMedals returns a new Medals.
     */
    public static void clearMyMedals() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("Medals");
        editor.commit();
    }

    /**
     * Merges the argument into the stored state through Medals.updateMedals and saves that merged
     * state, not the argument itself.
     */
    public static void updateMedals(Medals medals) {
    	Medals oldMedalsState = getMyMedals();
    	oldMedalsState.updateMedals(medals);
    	setMyMedals(oldMedalsState);
    }
}
