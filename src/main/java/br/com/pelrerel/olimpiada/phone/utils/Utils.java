/*
 * Holds a per-activity singleton that classifies the screen once at construction and then picks
 * density-specific splash videos, asset paths and scale factors. It also offers static helpers for
 * request results, JSON status, URL parameters and decimal truncation. Each init replaces the
 * instance, and getInstance returns null before the first one.
 */
package br.com.pelrerel.olimpiada.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import br.com.pelrerel.olimpiada.phone.R;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	private static Utils sInstance;
	
	public static void init(Activity act)
	{
		sInstance = new Utils(act);
	}
	
	public static Utils getInstance()
	{
		return sInstance;
	}
	
	protected Context mContext;
	protected Resolution.Type mScreenType;
	
	private Utils(Activity act)
	{
		mContext = act;
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		Resolution res = new Resolution(dm.widthPixels, dm.heightPixels, dm.densityDpi);
		mScreenType = res.getType();
	}
	
	public Resolution.Type getScreenType()
	{
		return mScreenType;
	}
	
	public int getSplashVideo()
	{
		int splash;
		
		switch (mScreenType)
		{
			case LDPI:  
				splash = R.raw.splash_ldpi; 
			break;
			
			case MDPI:  
				splash = R.raw.splash_mdpi; 
			break;
			
			case HDPI:  
				splash = R.raw.splash_hdpi; 
			break;
			
			default:
				splash = -1;
		}
		
		return splash;
	}
	
	public String getAsset(String basename)
	{
		String dir;
		
		switch (mScreenType)
		{
			case LDPI:
				dir = "SMALL/"; 
				break;
			case MDPI:
				dir = "NORMAL/"; 
				break;
			case HDPI:
				dir = "LARGE/"; 
				break;
			default:
				dir = "";
		}
		
		// For example, basename "button" on an MDPI screen gives NORMAL/button.png.
		return dir + basename + ".png";
	}
	
	public String getAsset(String baseName, String extension)
	{
		String dir;
		
		switch (mScreenType)
		{
			case LDPI:
				dir = "SMALL/"; 
				break;
			case MDPI:
				dir = "NORMAL/"; 
				break;
			case HDPI:
				dir = "LARGE/"; 
				break;
			default:
				dir = "";
		}
		
		return dir + baseName + "." + extension;
	}
	
	public float getValue(float originalValue)
	{
		float newValue;

		switch (mScreenType)
		{
			case LDPI: 
				newValue = originalValue * 0.4f; 
			break;
			
			case MDPI: 
				newValue = originalValue * 0.6f; 
			break;
			
			case HDPI: 
				newValue = originalValue * 1.0f; 
			break;
			
			default: 
				newValue = originalValue;
		}
		
		return newValue;
	}
	
	public float getInverseValue(float originalValue)
	{
		float newValue;

		switch (mScreenType)
		{
			case LDPI: 
				newValue = originalValue / 0.4f; 
			break;
			
			case MDPI: 
				newValue = originalValue / 0.6f; 
			break;
			
			case HDPI: 
				newValue = originalValue / 1.0f; 
			break;
			
			default: 
				newValue = originalValue;
		}
		
		return newValue;
	}
	
	/**
	 * The 60 units per meter are scaled first: MDPI gives 36, so 120 px is 120 / 36 ≈ 3.33 m.
	 */
	public float metersForPixels(float px)
	{
		return px / getValue(60.0f);
	}
	
	public float pixelsForMeters(float m)
	{
		return getValue(60.0f) * m;
	}
	
	public static boolean requestOk(AjaxStatus status)
	{
		// Only these three codes count as failure; any other code, such as 404, returns true.
		if(status.getCode() == -101 ||
		   status.getCode() == -102 ||
		   status.getCode() == -103)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static boolean statusOk(JSONObject json)
	{
		try
		{
			// Expects a top-level array named response whose first object has status 1. A missing
			// or empty array throws JSONException and yields false, and a missing status defaults
			// to 0.
			JSONArray response = json.getJSONArray("response");
			int status = response.getJSONObject(0).optInt("status", 0);
			
			return (status == 1);
		}
		catch(JSONException e)
		{
			return false;
		}
	}
	
	public static String appendParameterOnUrl(String url, String parameter, String value)
	{
		// Parameter and value are appended as given, without encoding; a URL that already has a ?
		// gets &, so a?x=1 plus y=2 gives a?x=1&y=2.
		if (url.contains("?"))
			return url.concat("&" + parameter + "=" + value);
		else
			return url.concat("?" + parameter + "=" + value);
	}
	
	public static float truncateValue(float value, int digits)
	{
		double exp = Math.pow(10, digits);
		// The int cast drops the fraction toward zero: 3.14159 with 2 digits gives 314 / 100 =
		// 3.14, and -3.149 gives -3.14; products beyond the int range clamp at its limits.
		return (float)((int)(value * exp))/(float)exp;	
	}
}
