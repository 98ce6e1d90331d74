/*
 * Decides whether a sport modality may start. Four modalities are locked behind a stored medal or
 * a count of Facebook invitations, and when one is locked the code shows a dialog on the UI
 * thread. startModality reads medals from MedalsManager and the invite count from FacebookManager.
 * The dialogs check FacebookManager.isLogged when they are built: a logged-in player gets an OK or
 * invite button, and anyone else gets a Facebook sign-in button. init must set ACTIVITY before a
 * locked modality is requested, and the dialogs are built on CCDirector.theApp.
 */
package br.com.pelrerel.olimpiada.phone.managers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.pelrerel.olimpiada.phone.OlimbahiadasActivity;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.providers.FacebookProvider;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.cocos2d.nodes.CCDirector;

public class ModalitiesManager {
	
	/**
	 * When true, every locked case starts no matter which medals or invites are stored.
	 */
	public static final boolean RELEASE_ALL_GAMES = false;
	
	/**
	 * Each constant carries a numeric id that does not follow declaration order, so ordinal()
	 * cannot stand in for getId().
	 */
	public static enum Modality {
		ModalityRun(1),
		ModalityRunWithObstacles(5),
		ModalityDistanceJump(6),
		ModalityLongRun(2),
		ModalityTripleJump(7),
		ModalitySwimming(3),
		ModalityLongSwimming(4),
		ModalityJavelinThrow(8),
		ModalityHammerThrow(9),
		ModalityBowAndArrow(10);

	    private int mId;

	    /**
	     * Searches values() one by one and returns null for an id no constant has, such as 0 or
	     * 11.
	     */
	    public static Modality getModality(int modalityId) {
	        for (Modality i : values()) {
	            if (i.mId == modalityId) {
	                return i;
	            }
	        }
	        return null;
	    }

	    private Modality(int i) {
	        mId = i;
	    }

	    public int getId() {
	        return mId;
	    }
	}
	
    public static OlimbahiadasActivity ACTIVITY;
	
    public static void init(OlimbahiadasActivity activity) {
        ModalitiesManager.ACTIVITY = activity;
    }
    
    /**
     * For a locked modality this returns false at once and posts the dialog to the UI thread, so
     * the result is known before the dialog appears. Each message template holds one %s: it is
     * filled with an empty string for the logged-in text and with a Facebook sign-in phrase for
     * the offline text.
     */
    public static boolean startModality(Modality modality) {
    	Medals medals = MedalsManager.getMyMedals();
    	boolean gameCanStartNow = false;
    	switch (modality) {
			case ModalityRun:
			case ModalityRunWithObstacles:
			case ModalityDistanceJump:
				gameCanStartNow = true;
				break;
			case ModalityLongRun:
				if (medals.hasMedal(3) || RELEASE_ALL_GAMES) {
					gameCanStartNow = true;
				} else {
					gameCanStartNow = false;
					String message = "Para desbloquear essa modalidade você precisa %s completar a corrida de 100 metros em menos de 12 segundos!";
					showMessage(String.format(message, ""), String.format(message, "entrar no Facebook e"));
				}
				break;
			case ModalityTripleJump:
				// Ten invitations unlock this modality. With 7 invited the remainder is 3 and the
				// message says "3 amigos"; with 9 it says "1 amigo"; with 10 or more the remainder
				// is 0 or less and the game starts.
				int remainingFriendsToInviteForTripleJump = 10 - FacebookManager.getInvitedFriends();
				if (medals.hasMedal(17) || (remainingFriendsToInviteForTripleJump <= 0) || RELEASE_ALL_GAMES){
					gameCanStartNow = true;
				} else {
					gameCanStartNow = false;
					String message = "Para desbloquear essa modalidade, você precisa %s convidar " + String.valueOf(remainingFriendsToInviteForTripleJump) + " " + (remainingFriendsToInviteForTripleJump == 1 ? "amigo" : "amigos") + " para as Olimpíadas do Bahianinho.";
					showInviteFriendsMessage(String.format(message, ""), String.format(message, "entrar no Facebook e"));					
				}
				break;
			case ModalitySwimming:
				gameCanStartNow = true;
				break;
			case ModalityLongSwimming:
				// Same rule with a threshold of 20; for example, 25 invited gives -5, which
				// unlocks it.
				int remainingFriendsToInviteForLongSwimming = 20 - FacebookManager.getInvitedFriends();
				if (medals.hasMedal(10) || (remainingFriendsToInviteForLongSwimming <= 0) || RELEASE_ALL_GAMES){
					gameCanStartNow = true;
				} else {
					gameCanStartNow = false;
					String message = "Para desbloquear essa modalidade, você precisa %s convidar " + String.valueOf(remainingFriendsToInviteForLongSwimming) + " " + (remainingFriendsToInviteForLongSwimming == 1 ? "amigo" : "amigos") + " para as Olimpíadas do Bahianinho.";
					showInviteFriendsMessage(String.format(message, ""), String.format(message, "entrar no Facebook e"));					
				}
				break;
			case ModalityJavelinThrow:
				gameCanStartNow = true;
				break;
			case ModalityHammerThrow:
				if (medals.hasMedal(22) || RELEASE_ALL_GAMES) {
					gameCanStartNow = true;
				} else {
					gameCanStartNow = false;
					String message = "Para desbloquear essa modalidade você precisa %s completar o lançamento de dardo com resultado acima da média!";
					showMessage(String.format(message, ""), String.format(message, "entrar no Facebook e"));
				}
				break;
			case ModalityBowAndArrow:
				gameCanStartNow = true;
				break;
    	}
    	return gameCanStartNow;
    }
    
    /**
     * Both variants are built inside the Runnable, and the one shown depends on the login state at
     * that moment.
     */
    private static void showMessage(final String loggedMessage, final String offlineMessage) {
    	ACTIVITY.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Skips the dialog when CCDirector.theApp is finishing, because a dialog cannot be
				// attached to an activity that is closing.
				if (!CCDirector.theApp.isFinishing()) {
					getDialog().show();
				}
			}
			
			private Dialog getDialog() {
				AlertDialog dialog;
				if (FacebookManager.isLogged()) {
					dialog = new AlertDialog.Builder(CCDirector.theApp).create();
					dialog.setMessage(String.format(loggedMessage));
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});						
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.theApp);
					builder.setMessage(offlineMessage);
					// Dismisses the dialog first, then starts the Facebook login through the
					// activity.
					builder.setPositiveButton("Entrar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ACTIVITY.loginOnFacebook();
						}
					});
					builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog = builder.create();		
				}				
				return dialog;				
			}
		});	
    }
    
    /**
     * Works like showMessage, except that the logged-in dialog's OK button opens the Facebook
     * invite dialog instead of only closing.
     */
    private static void showInviteFriendsMessage(final String loggedMessage, final String offlineMessage) {
    	ACTIVITY.runOnUiThread(new Runnable() {
			
    		@Override
    		public void run() {				
    			if (!CCDirector.theApp.isFinishing()) {
    				getDialog().show();
    			}
    		}
    		
    		private Dialog getDialog() {		
    			AlertDialog dialog;
    	        if (FacebookManager.isLogged()) {
    	       		AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.theApp);
    	    	    builder.setMessage(loggedMessage);
    					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    		        			
    		        			ACTIVITY.inviteFriendsOnFacebook(new Facebook.DialogListener() {
    								
    								@Override
    								public void onComplete(Bundle values) {
    									PinutsLog.d(this, "onComplete: " + values.toString());
    									// An empty result bundle counts as a failed invite;
    									// otherwise the bundle is passed to
    									// FacebookProvider.inviteFriends with true.
    									if (values.isEmpty()) {
    										ACTIVITY.showInviteFriendError();
    									} else {
    										FacebookProvider.getInstance().inviteFriends(values, true);
    									}
    								}

    								// Cancel, dialog errors and Facebook errors all end in the
    								// same showInviteFriendError call, so the player sees one
    								// error for every failure.
    								@Override
    								public void onCancel() {
    									PinutsLog.d(this, "onCancel");
    									ACTIVITY.showInviteFriendError();
    								}

    								@Override
    								public void onError(DialogError error) {
    									PinutsLog.d(this, "onError: " + error.toString());
    									ACTIVITY.showInviteFriendError();
    								}

    								@Override
    								public void onFacebookError(FacebookError error) {
										PinutsLog.d(this, "onFacebookError: " + error.toString());
										ACTIVITY.showInviteFriendError();
    								}
    								
    								
    							});
    						}
    					});
    					builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    						}
    					});
    					dialog = builder.create();		        			
    	        } else {
    					AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.theApp);
    					builder.setMessage(offlineMessage);
    					builder.setPositiveButton("Entrar", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    							ACTIVITY.loginOnFacebook();
    						}
    					});
    					builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    						}
    					});
    					dialog = builder.create();		
    	       	}
    	        return dialog;   	                	    	    		
    		}
		});	
    }    
}
