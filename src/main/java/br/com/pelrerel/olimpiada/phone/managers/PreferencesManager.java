/*
 * Stores the music and audio on/off flags as booleans in a private SharedPreferences file, using
 * the Context that init stores statically and that must be set before any other call. Each setter
 * saves with commit, which writes synchronously, and both getters return true when nothing has
 * been stored yet.
 */
package br.com.pelrerel.olimpiada.phone.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String SHARED_PREFS_NAME = "br.pinuts.pelrerel.olimpiadas.utils.PreferencesManager";
    private static String MUSIC_KEY = "MUSIC";
    private static String AUDIO_KEY = "AUDIO";

    public static Context CONTEXT;

    public static void init(Context context) {
        PreferencesManager.CONTEXT = context;
    }

    public static void setIsMusicOn(boolean isMusicOn) {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MUSIC_KEY, isMusicOn);
        editor.commit();
    }

    /**
     * Defaults to true, so music counts as on until setIsMusicOn(false) has been saved.
     */
    public static boolean isMusicEnabled() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(MUSIC_KEY, true);
    }

    public static void setIsAudioOn(boolean isAudioOn) {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AUDIO_KEY, isAudioOn);
        editor.commit();
    }

    /**
     * Defaults to true, the same way as isMusicEnabled.
     */
    public static boolean isAudioEnabled() {
        SharedPreferences prefs = CONTEXT.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(AUDIO_KEY, true);
    }
}
