/*
 * Base cocos2d layer for the game's screens, plus static helpers that reach the running Android
 * activity through CCDirector.theApp. Facebook calls are forwarded to OlimbahiadasActivity, and
 * showActivity starts another activity from that context. The two dialog helpers post their work
 * with runOnUiThread, since Android dialogs have to be built on the UI thread. update only logs
 * here, leaving real work to subclasses.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.pelrerel.olimpiada.phone.OlimbahiadasActivity;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;

public class UpgradeableLayer extends CCLayer {

	public Utils mUtils = Utils.getInstance();
	
	protected UpgradeableLayer() {
		//Note: intentionally left do nothing!
	}

	public void update() {
		PinutsLog.d(this, "update");
	}

	public static void doFacebookLogin() {
		// The cast needs theApp to be an OlimbahiadasActivity; any other activity makes it throw
		// ClassCastException.
		OlimbahiadasActivity activity = (OlimbahiadasActivity) CCDirector.theApp;
		activity.loginOnFacebook();
	}

	public static void doFacebookLogout() {
		OlimbahiadasActivity activity = (OlimbahiadasActivity) CCDirector.theApp;
		activity.logoutOnFacebook();
	}

	public static void inviteFacebookFriends() {
		OlimbahiadasActivity activity = (OlimbahiadasActivity) CCDirector.theApp;
		activity.inviteFriendsOnFacebook();
	}
	
	/**
	 * Builds an explicit intent for activityClass and attaches the action string, which the
	 * started activity can read through getAction.
	 */
	public static void showActivity(Class<? extends Activity> activityClass, String action) {
		Context context = CCDirector.theApp;
		
        Intent intent = new Intent(context, activityClass);
		intent.setAction(action);
		context.startActivity(intent);
	}

	public static void showAlertDialog(final String text) {
		CCDirector.theApp.runOnUiThread(new Runnable() {				
		    @Override
			public void run() {
		AlertDialog dialog = new AlertDialog.Builder(CCDirector.theApp).create();
		dialog.setMessage(text);
		// The only button just dismisses the dialog; nothing is reported back to the caller.
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    } });
		dialog.show();
		}});
	}

	/**
	 * Either runnable may be null, in which case that button only dismisses; a given runnable runs
	 * on the UI thread after the dialog is dismissed.
	 */
	public static void showConfirmDialog(final String text, final Runnable actionConfirm, final Runnable actionCancel) {
		CCDirector.theApp.runOnUiThread(new Runnable() {				
		    @Override
			public void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(CCDirector.theApp);
        dialog.setMessage(text);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (actionConfirm != null) {
					actionConfirm.run();
				}
			} });
        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (actionCancel != null) {
					actionCancel.run();
				}
			} });
		// Skips showing when the activity is finishing, since a dialog cannot be attached to a
		// window that is closing.
		if (!CCDirector.theApp.isFinishing()) {
			dialog.create().show();
		}
        
		}});
	}	
}
