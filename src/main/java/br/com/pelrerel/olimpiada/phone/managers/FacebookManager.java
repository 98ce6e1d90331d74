/*
 * Keeps a Facebook session (access token and expiry), the user's id and name, and a count of
 * invited friends in one private SharedPreferences file, reached through a Context stored
 * statically by init. Every getter and setter opens that same file and writes with commit, which
 * saves synchronously. isLogged combines the stored token, a nonzero expiry and a complete user
 * record. clearFacebookLogin resets all of these, then calls the clear methods of the score,
 * ranking and medal managers.
 */
package br.com.pelrerel.olimpiada.phone.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public class FacebookManager {
	
	private static final String SHARED_PREFS_NAME = "br.pinuts.pelrerel.olimpiadas.utils.FacebookManagerActivity";
	private static final String FACEBOOK_ACCESS_TOKEN = "ACCESS_TOKEN";
	private static final String FACEBOOK_ACCESS_EXPIRES = "ACCESS_EXPIRES";
	private static final String FACEBOOK_USER_ID = "USER_ID";
	private static final String FACEBOOK_USER_NAME = "USER_NAME";
	private static final String INVITED_FRIENDS = "INVITED_FRIENDS";
	
    /**
     * Set by init and read by every other method, so init must run before any of them or the first
     * preferences call throws NullPointerException.
     */
    public static Context CONTEXT;
	
    public static void init(Context context) {
        FacebookManager.CONTEXT = context;
    }
	
    /**
     * A null login stores a null token and an expiry of 0, which isLogged reads as logged out.
     */
    public static void registerFacebookLogin(Pair<String, Long> login) {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOK_ACCESS_TOKEN, login != null ? login.first : null);
        editor.putLong(FACEBOOK_ACCESS_EXPIRES, login != null ? login.second : 0);
        editor.commit();        
    }
    
    /**
     * A null user writes null into both keys, so getUserInfo returns null afterwards.
     */
    public static void setUserInfo(Pair<String, String> user) {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOK_USER_ID, user != null ? user.first : null);
        editor.putString(FACEBOOK_USER_NAME, user != null ? user.second : null);
        editor.commit();        	
    }
    
    /**
     * Resets the token to null and the expiry to 0, sets the invite count to 0 and clears the
     * user, then clears the other managers' data.
     */
    public static void clearFacebookLogin() {
        registerFacebookLogin(new Pair<String, Long>(null, 0L));
        setInvitedFriends(0);
        setUserInfo(null);
        clearContents();
    }
    
    /**
     * Calls the clear methods of the score, ranking and medal managers;
     * MedalsManager.clearMyMedals removes its stored JSON key.
     */
    public static void clearContents() {
    	ScoreManager.clearMyScores(null);
    	RankingManager.clearRanking();
    	MedalsManager.clearMyMedals();
    }
    
	/**
	 * Builds a new Pair on every call and never returns null; missing values come back as a null
	 * token and an expiry of 0.
	 */
	public static Pair<String, Long> getFacebookLogin() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        return new Pair<String, Long>(prefs.getString(FACEBOOK_ACCESS_TOKEN, null),
        							 prefs.getLong(FACEBOOK_ACCESS_EXPIRES, 0L));
	}
	
	/**
	 * Returns null unless both id and name are stored, so a record with only one of them counts as
	 * no user.
	 */
	public static Pair<String, String> getUserInfo() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        String id = prefs.getString(FACEBOOK_USER_ID, null);
        String name = prefs.getString(FACEBOOK_USER_NAME, null);
        Pair<String, String> p = null;
        if ((id != null) && (name != null)) {
        	p = new Pair<String, String>(id, name);
        }
        return p;        						 
	}
	
	
	public static int getInvitedFriends() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(INVITED_FRIENDS, 0);        						 		
	}
	
	/**
	 * Adds the argument to the stored count and saves the sum; for example, 3 stored plus 4 stores
	 * and returns 7, and a negative argument lowers the count.
	 */
	public static int addInvitedFriends(int numberOfInvitedFriends) {
		int newNumberOfInvitedFriends = numberOfInvitedFriends + getInvitedFriends();
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(INVITED_FRIENDS, newNumberOfInvitedFriends);
        editor.commit();   
        return newNumberOfInvitedFriends;
	}
	
	public static void setInvitedFriends(int numberOfInvitedFriends) {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(INVITED_FRIENDS, numberOfInvitedFriends);
        editor.commit();   
	}
	
	
	/**
	 * The expiry is only compared with 0 and is never checked against the current time; the user
	 * id and name must also both be present.
	 */
	public static boolean isLogged() {
		Pair<String, Long> login = FacebookManager.getFacebookLogin();
		boolean isLogged = (login != null) &&
			   			   (login.first != null) &&
						   (login.second != 0) &&
						   (FacebookManager.getUserInfo() != null);
		return isLogged;
	}

}
