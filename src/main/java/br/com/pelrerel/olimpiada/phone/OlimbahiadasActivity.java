/*
 * Hosts the whole game in one landscape, full-screen activity. onCreate sets up the static
 * managers and the AQuery-based providers, then stacks a splash VideoView, a cocos2d GL surface
 * and an inflated overlay layout. The splash plays until its completion callback swaps in the game
 * surface and unmutes sound. Lifecycle and focus callbacks pass pause and resume to the running
 * GameScene, the shared CCDirector and the SoundEngine, and the static sScreenPaused flag decides
 * whether a resume skips straight to the game. Facebook login, logout, invites and the user-info
 * fetch run on the UI thread and share one retry counter before asking the user.
 */
package br.com.pelrerel.olimpiada.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDiskIOException;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.managers.PreferencesManager;
import br.com.pelrerel.olimpiada.phone.managers.RankingManager;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.Ranking;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.providers.FacebookProvider;
import br.com.pelrerel.olimpiada.phone.providers.MedalsProvider;
import br.com.pelrerel.olimpiada.phone.providers.MedalsProvider.MedalsProviderCallback;
import br.com.pelrerel.olimpiada.phone.providers.RankingProvider;
import br.com.pelrerel.olimpiada.phone.providers.RankingProvider.RankingProviderCallback;
import br.com.pelrerel.olimpiada.phone.utils.OrientationManager;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.crittercism.app.Crittercism;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class OlimbahiadasActivity extends Activity implements OnCompletionListener {

    public static final boolean SHOW_SPLASH = true;
    public static final boolean AUTO_RUN = false;
    public static final boolean AUTO_JUMP = false;
    public static final boolean PLAY_BG_SOUND = true;
    public static final boolean DEVELOPMENT_MODE = false;
    public static final int FPS = 50;
    /**
     * Automatic retries a failing Facebook flow makes before the user is asked. With 3, failures
     * move mNumAttempts 0→1→2→3 and retry each time. The fourth failure in a row finds 3 not below
     * 3, so it resets the counter to 0 and shows the retry dialog instead.
     */
    public static final int MAX_RETRY_ATTEMPTS = 3;
    /**
     * Used in onCreate as AQuery's global limit on concurrent network requests; REQUEST_TIMEOUT is
     * that request timeout in milliseconds, 15 seconds.
     */
    public static final int NETWORK_LIMIT = 100;
    public static final int REQUEST_TIMEOUT = 15000;
    public static final boolean SHOW_FPS = false;

    /**
     * Static, so it is not tied to one activity instance. It is true between onPause and the next
     * onResume, which then shows the game instead of the splash. onCreate and onDestroy reset it
     * to false.
     */
    public static boolean sScreenPaused;

    /**
     * Created once by initFacebookSDK and loaded again from the stored login on every call of that
     * method or of getFacebookSdk.
     */
    protected Facebook mFacebook;
    /**
     * Gets an ID from its hash code in onCreate, so initSplash can tell through findViewById
     * whether it is already attached; the game surface below works the same way.
     */
    protected VideoView mSplashView;
    protected CCGLSurfaceView mGameSurfaceView;
    /**
     * Assigned only by initOverlay when it first adds the layout; addOverlayView and
     * removeOverlayView need it non-null.
     */
    protected ViewGroup mOverlayContainer;
    protected AQuery mAndroidQuery;

    /**
     * Shared by the login, logout, user-info and invite retry paths. Failures of different flows
     * in a row therefore count together until a success or a final retry dialog resets the counter
     * to zero.
     */
    protected int mNumAttempts;
    /**
     * Set true only when the user picks Sim in a retry dialog, so showSuccessDialogIfNeeded shows
     * a confirmation just for user-requested retries. It is cleared by Não or by the
     * confirmation's OK.
     */
    protected boolean mShowSuccessDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before any other setup runs.
        Crittercism.init(getApplicationContext(), getString(R.string.crittercism_key));

        PinutsLog.d(this, "onCreate");

        sScreenPaused = false;

        // The managers are initialized before anything below reads them. Utils feeds the texture
        // size, FPS and splash video, and FacebookManager is read by initFacebookSDK and
        // initContents.
        Utils.init(this);
        ScoreManager.init(this);
        MedalsManager.init(this);
        RankingManager.init(this);
        FacebookManager.init(this);
        ModalitiesManager.init(this);
        PreferencesManager.init(this);
        OrientationManager.init(this);

        // The texture limit is 1024 plus whatever Utils returns for 1024, truncated to int. It is
        // set before initGame builds the first scene.
        CCTexture2D.kMaxTextureSize = (int) (1024 + Utils.getInstance().getValue(1024));

        mAndroidQuery = new AQuery(this);
        // These are static AQuery settings, so they apply to every request made by the three
        // providers below, which all share mAndroidQuery.
        AbstractAjaxCallback.setNetworkLimit(NETWORK_LIMIT);
        AbstractAjaxCallback.setTimeout(REQUEST_TIMEOUT);
        AbstractAjaxCallback.setSSF(getSocketFactory());

        mNumAttempts = 0;

        FacebookProvider.init(mAndroidQuery);
        RankingProvider.init(mAndroidQuery);
        MedalsProvider.init(mAndroidQuery);

        // Window features must be requested before any content view is added, which first happens
        // in initSplash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mSplashView = new VideoView(this);
        // A stable ID lets the guards in initSplash and initGame detect an already attached view,
        // so repeated calls do not add it twice.
        mSplashView.setId(mSplashView.hashCode());

        mGameSurfaceView = new CCGLSurfaceView(this);
        mGameSurfaceView.setId(mGameSurfaceView.hashCode());

        // Order matters here. initFacebookSDK clears a stored login the SDK finds invalid before
        // initContents checks FacebookManager.isLogged. Views are added splash first, game surface
        // second and overlay last, so each later one lies above the earlier ones in the content
        // frame.
        initFacebookSDK();
        initContents();
        initSplash();
        initGame();
        initOverlay();
        startSplash();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PinutsLog.d(this, "onDestroy");

        sScreenPaused = false;

        // The shared SoundEngine releases its sounds and is purged, so a later activity instance
        // starts with a fresh engine.
        SoundEngine.sharedEngine().releaseAllSounds();
        SoundEngine.sharedEngine().releaseAllEffects();
        SoundEngine.purgeSharedEngine();
    }

    @Override
    public void onResume() {
        super.onResume();

        PinutsLog.d(this, "onResume");

        // A true flag means the activity was paused since its last resume, and onPause already
        // stopped the splash. So the game surface is shown and sound unmuted instead. On the first
        // resume after onCreate the flag is false and the splash keeps playing.
        if (sScreenPaused) {
            startGame();
        }

        sScreenPaused = false;

        // The director resumes before the running scene hears onResume, the reverse of onPause,
        // where the scene is told before the director pauses.
        CCDirector.sharedDirector().resume();

        CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
        if (gameScene instanceof GameScene) {
            ((GameScene) gameScene).onResume();
        }

        // Music resumes only when enabled in preferences, matching the guard on pauseSound in
        // onPause.
        if (PreferencesManager.isMusicEnabled()) {
            SoundEngine.sharedEngine().resumeSound();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        PinutsLog.d(this, "onPause");

        sScreenPaused = true;

        CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
        if (gameScene instanceof GameScene) {
            ((GameScene) gameScene).onPause();
        }

        CCDirector.sharedDirector().pause();

        // A stopped splash is not restarted; onResume relies on sScreenPaused to switch to the
        // game surface instead.
        if (mSplashView.isPlaying()) {
            mSplashView.stopPlayback();
        }

        if (PreferencesManager.isMusicEnabled()) {
            SoundEngine.sharedEngine().pauseSound();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        PinutsLog.d(this, "onConfigurationChanged: " + sScreenPaused);

        // Re-runs whichever handler matches the current flag. The director, the running GameScene
        // and the sound then end in the paused or running state the activity was already in.
        if (sScreenPaused) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        PinutsLog.d(this, "onWindowFocusChanged: " + hasFocus);

        // Only the running GameScene is told about the focus change; the director and the sound
        // keep their state, unlike in onPause and onResume.
        if (hasFocus) {
            CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
            if (gameScene instanceof GameScene) {
                ((GameScene) gameScene).onResume();
            }
        } else {
            CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
            if (gameScene instanceof GameScene) {
                ((GameScene) gameScene).onPause();
            }
        }
    }

    public void initSplash() {
        // Adds the view only when it is not yet attached, using the ID set in onCreate, so the
        // method can be called again without stacking a second VideoView.
        if (findViewById(mSplashView.getId()) == null) {
            PinutsLog.d(this, "addContentView: VideoView | ID: " + mSplashView.getId());
            addContentView(mSplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        // Plays a resource of this package through an android.resource URI whose last part comes
        // from Utils.getSplashVideo.
        mSplashView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + Utils.getInstance().getSplashVideo()));
        // When the video ends, onCompletion stops it and switches to the game surface.
        mSplashView.setOnCompletionListener(this);
    }

    public void startSplash() {
        PinutsLog.d(this, "startSplash");

        // Visibility changes and playback are posted to the UI thread, so this may be called from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameSurfaceView.setVisibility(View.GONE);
                mSplashView.setVisibility(View.VISIBLE);
                mSplashView.start();
            }
        });
    }

    public void initGame() {
        if (findViewById(mGameSurfaceView.getId()) == null) {
            PinutsLog.d(this, "addContentView: GLSurfaceView | ID: " + mGameSurfaceView.getId());
            addContentView(mGameSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        // Sound stays muted while the splash plays; startGame unmutes it.
        SoundEngine.sharedEngine().mute();

        // The animation interval is the reciprocal of the frame rate Utils returns for FPS: a
        // returned 50 gives 1/50 = 0.02 seconds per frame.
        CCDirector.sharedDirector().setAnimationInterval(1f / Utils.getInstance().getValue(FPS));
        // The director is attached to the surface and configured before runWithScene starts the
        // first scene.
        CCDirector.sharedDirector().attachInView(mGameSurfaceView);
        CCDirector.sharedDirector().setDisplayFPS(SHOW_FPS);
        CCDirector.sharedDirector().setLandscape(true);

        CCDirector.sharedDirector().runWithScene(ChooseGameLayer.scene());
    }

    public void initOverlay() {
        // Checks the container ID from the layout, so the layout is inflated and added only once.
        // mOverlayContainer is assigned only on that first add.
        if (findViewById(R.id.overlayContainer) == null) {
            PinutsLog.d(this, "addContentView: OverlayContainer | ID: " + R.id.overlayContainer);
            // Added after the splash and game surface, so views put in the overlay are drawn above
            // both.
            addContentView(LayoutInflater.from(this).inflate(R.layout.main, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mOverlayContainer = (ViewGroup) findViewById(R.id.overlayContainer);
        }
    }

    public void addOverlayView(View child) {
        // Requires initOverlay to have assigned the container.
        mOverlayContainer.addView(child);
    }

    public void removeOverlayView(View child) {
        mOverlayContainer.removeView(child);
    }

    public void startGame() {
        PinutsLog.d(this, "startGame");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameSurfaceView.setVisibility(View.VISIBLE);
                mSplashView.setVisibility(View.GONE);
            }
        });
        // Unmuting happens on the calling thread right away, not inside the posted Runnable.
        SoundEngine.sharedEngine().unmute();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        PinutsLog.d(this, "onCompletion");
        // Playback is stopped before the switch so the finished video releases its player state.
        mSplashView.stopPlayback();
        startGame();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PinutsLog.d(this, "onActivityResult: " + requestCode + " | " + resultCode);

        // Hands every result to the Facebook SDK so an authorization that went through another
        // activity can complete; mFacebook exists from onCreate on.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Loads ranking and medals only when a Facebook login is stored. If a request reports an
     * expired token, its callback clears the login and asks the user to log in again, once.
     */
    private void initContents() {

        if (FacebookManager.isLogged()) {

            RankingProviderCallback rankingCallback = new RankingProviderCallback() {

                @Override
                public void onRankingUpdate(Ranking ranking, Medals medals) {
                    PinutsLog.d(this, "onRankingUpdate");
                }

                @Override
                public void onRankingUpdateError(String error) {
                    PinutsLog.d(this, "onRankingUpdateError: " + error);
                }

                @Override
                public void onFacebookTokenExpired() {
                    // Only the first of the two requests to report it asks; it clears the login.
                    if (FacebookManager.isLogged()) {
                        FacebookManager.clearFacebookLogin();
                        showFacebookTokenExpiredError();
                    }
                }
            };
            RankingProvider.getInstance().updateRanking(rankingCallback, true);

            MedalsProviderCallback medalsCallback = new MedalsProviderCallback() {

                @Override
                public void onMedalsUpdate(Medals medals) {
                    PinutsLog.d(this, "onMedalsUpdate");
                }

                @Override
                public void onMedalsUpdateError(String error) {
                    PinutsLog.d(this, "onMedalsUpdateError: " + error);
                }

                @Override
                public void onFacebookTokenExpired() {
                    // Only the first of the two requests to report it asks; it clears the login.
                    if (FacebookManager.isLogged()) {
                        FacebookManager.clearFacebookLogin();
                        showFacebookTokenExpiredError();
                    }
                }
            };
            MedalsProvider.getInstance().updateMedals(medalsCallback);
        }
    }

    /**
     * Creates the SDK object once, then on every call loads the stored token and expiry into it.
     * Because getFacebookSdk calls this too, each such call checks the session again.
     */
    private Facebook initFacebookSDK() {
        if (mFacebook == null) {
            mFacebook = new Facebook(getString(R.string.facebook_key));
        }

        Pair<String, Long> facebookLogin = FacebookManager.getFacebookLogin();
        mFacebook.setAccessToken(facebookLogin.first);
        mFacebook.setAccessExpires(facebookLogin.second);

        // A session with no token, or with an expiry already passed, clears the stored login. A
        // valid session without stored user info starts the fetch, which in turn loads ranking and
        // medals.
        if (!mFacebook.isSessionValid()) {
            PinutsLog.d(this, "FACEBOOK SESSION INVALID!");
            FacebookManager.clearFacebookLogin();
        } else {
            PinutsLog.d(this, "FACEBOOK SESSION VALID!");
            if (FacebookManager.getUserInfo() == null) {
                getFacebookUserInfo();
            }
        }

        return mFacebook;
    }

    /**
     * Requests the publish_stream permission, and FORCE_DIALOG_AUTH makes the SDK use its own
     * login dialog. Nothing happens while the activity is finishing. A SQLiteDiskIOException from
     * the SDK is counted as a failed attempt through showLoginError.
     */
    public void loginOnFacebook(final DialogListener facebookLoginListener) {

        PinutsLog.d(this, "loginOnFacebook");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        mFacebook.authorize(OlimbahiadasActivity.this, new String[] { "publish_stream" }, Facebook.FORCE_DIALOG_AUTH, facebookLoginListener);
                    }
                } catch (SQLiteDiskIOException e) {
                    showLoginError();
                }
            }
        });
    }

    /**
     * Default login flow. Success stores the session, errors go through the retry counter, and
     * cancel only refreshes the scene.
     */
    public void loginOnFacebook() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    loginOnFacebook(new DialogListener() {

                        @Override
                        public void onComplete(Bundle values) {
                            // the bundle carries the access token, so it is not logged
                            PinutsLog.d(this, "onComplete");

                            // Runs before the session is checked. It resets mNumAttempts and shows
                            // a dialog only if a retry dialog set mShowSuccessDialog.
                            showSuccessDialogIfNeeded("Login no Facebook com sucesso!");

                            // The token and expiry are saved only when the SDK now holds a valid
                            // session. The user-info fetch that follows finishes the login by
                            // storing the user and loading ranking and medals.
                            if (mFacebook.isSessionValid()) {
                                Pair<String, Long> facebookLogin = new Pair<String, Long>(mFacebook.getAccessToken(), mFacebook.getAccessExpires());
                                FacebookManager.registerFacebookLogin(facebookLogin);

                                getFacebookUserInfo();
                            }
                        }

                        @Override
                        public void onFacebookError(FacebookError error) {
                            PinutsLog.d(this, "onFacebookError: " + error.toString());

                            showLoginError();
                        }

                        @Override
                        public void onError(DialogError error) {
                            PinutsLog.d(this, "onError: " + error.toString());

                            showLoginError();
                        }

                        @Override
                        public void onCancel() {
                            PinutsLog.d(this, "onCancel");
                            // A cancelled login is not retried; the running scene is only redrawn
                            // so it reflects the unchanged login state.
                            CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                            if (gameScene instanceof UpgradeableScene) {
                                ((UpgradeableScene) gameScene).updateScene();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs out through the SDK's asynchronous runner. The state object is handed back unchanged to
     * whichever listener method fires.
     */
    public void logoutOnFacebook(final RequestListener facebookLogoutListener, final Object state) {

        PinutsLog.d(this, "logoutOnFacebook");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AsyncFacebookRunner(mFacebook).logout(OlimbahiadasActivity.this, facebookLogoutListener, state);
                }
            }
        });
    }

    public void logoutOnFacebook() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // The indeterminate progress dialog is dismissed on every listener path,
                    // success or failure.
                    final ProgressDialog loading = ProgressDialog.show(OlimbahiadasActivity.this, "Saindo do Facebook", "Por favor, espere...", true);

                    logoutOnFacebook(new RequestListener() {

                        @Override
                        public void onComplete(String response, Object state) {
                            PinutsLog.d(this, "onComplete -> RESPONSE: " + response + " | STATE: " + state.toString());

                            // Success is the response text TRUE in any letter case. Any other text
                            // counts as a failure and goes through the retry path in
                            // showLogoutError.
                            if (response.equalsIgnoreCase("TRUE")) {
                                loading.dismiss();

                                // Both the SDK object and the stored login are cleared, so a later
                                // initFacebookSDK has no old token to load back.
                                mFacebook.setAccessToken(null);
                                mFacebook.setAccessExpires(0);
                                FacebookManager.clearFacebookLogin();

                                CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                                if (gameScene instanceof UpgradeableScene) {
                                    ((UpgradeableScene) gameScene).updateScene();
                                }

                                showSuccessDialogIfNeeded("Logout efetuado com sucesso!");
                            } else {
                                loading.dismiss();

                                showLogoutError();
                            }
                        }

                        @Override
                        public void onMalformedURLException(MalformedURLException error, Object state) {
                            PinutsLog.d(this, "onMalformedURLException: " + error.toString());

                            loading.dismiss();

                            showLogoutError();
                        }

                        @Override
                        public void onIOException(IOException error, Object state) {
                            PinutsLog.d(this, "onIOException: " + error.toString());

                            loading.dismiss();

                            showLogoutError();
                        }

                        @Override
                        public void onFileNotFoundException(FileNotFoundException error, Object state) {
                            PinutsLog.d(this, "onFileNotFoundException: " + error.toString());

                            loading.dismiss();

                            showLogoutError();
                        }

                        @Override
                        public void onFacebookError(FacebookError error, Object state) {
                            PinutsLog.d(this, "onFacebookError: " + error.toString());

                            loading.dismiss();

                            showLogoutError();
                        }
                    }, "clearFacebookPermissions");
                }
            }
        });
    }

    /**
     * Opens the SDK's apprequests dialog with a message naming this app. The listener learns the
     * outcome; nothing happens while the activity is finishing.
     */
    public void inviteFriendsOnFacebook(final DialogListener facebookAppRequestListener) {

        PinutsLog.d(this, "inviteFriendsOnFacebook");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    final Bundle parameters = new Bundle();
                    parameters.putString("message", "Convide 10 amigos para jogar '" + getString(R.string.app_name) + "'");

                    mFacebook.dialog(OlimbahiadasActivity.this, "apprequests", parameters, facebookAppRequestListener);
                }
            }
        });
    }

    public void inviteFriendsOnFacebook() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    inviteFriendsOnFacebook(new DialogListener() {

                        @Override
                        public void onComplete(Bundle values) {
                            // A completed request refreshes the scene and may show a confirmation;
                            // errors go through showInviteFriendError and a cancel does nothing
                            // more.
                            PinutsLog.d(this, "onComplete: " + values.toString());

                            CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                            if (gameScene instanceof UpgradeableScene) {
                                ((UpgradeableScene) gameScene).updateScene();
                            }

                            showSuccessDialogIfNeeded("Requisi\u00e7\u00e3o efetuada com sucesso!");
                        }

                        @Override
                        public void onFacebookError(FacebookError error) {
                            PinutsLog.d(this, "onFacebookError: " + error.toString());

                            showInviteFriendError();
                        }

                        @Override
                        public void onError(DialogError error) {
                            PinutsLog.d(this, "onError: " + error.toString());

                            showInviteFriendError();
                        }

                        @Override
                        public void onCancel() {
                            PinutsLog.d(this, "onCancel");
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the user's me object through the asynchronous runner, keeping id and name. It is
     * called after a login, when initFacebookSDK finds no stored user info, and on retry.
     */
    private void getFacebookUserInfo() {
        PinutsLog.d(this, "getFacebookUserId");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    final ProgressDialog loading = ProgressDialog.show(OlimbahiadasActivity.this, "Obtendo informa\u00e7\u00f5es do usu\u00e1rio", "Por favor, espere...", true);

                    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
                    asyncRunner.request("me", new RequestListener() {

                        @Override
                        public void onComplete(String response, Object state) {
                            PinutsLog.d(this, "onComplete -> RESPONSE: " + response + " | STATE: " + state.toString());

                            // Dismissed before parsing, so the progress dialog closes whether or
                            // not the JSON is usable.
                            loading.dismiss();

                            try {
                                // A response without an id or a name throws JSONException. It then
                                // goes through the same retry path as a network failure.
                                JSONObject user = new JSONObject(response);

                                String id = user.getString("id");
                                String name = user.getString("name");

                                Pair<String, String> userInfo = new Pair<String, String>(id, name);
                                FacebookManager.setUserInfo(userInfo);

                                // With the user stored, ranking and medals are requested;
                                // initContents does so only if FacebookManager.isLogged is true.
                                initContents();

                                CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                                if (gameScene instanceof UpgradeableScene) {
                                    ((UpgradeableScene) gameScene).updateScene();
                                }

                                showSuccessDialogIfNeeded("Dados do usu\u00e1rio obtidos com sucesso!");
                            } catch (JSONException e) {
                                e.printStackTrace();

                                showUserInfoError();
                            }
                        }

                        @Override
                        public void onMalformedURLException(MalformedURLException error, Object state) {
                            PinutsLog.d(this, "onMalformedURLException: " + error.toString());

                            loading.dismiss();

                            showUserInfoError();
                        }

                        @Override
                        public void onIOException(IOException error, Object state) {
                            PinutsLog.d(this, "onIOException: " + error.toString());

                            loading.dismiss();

                            showUserInfoError();
                        }

                        @Override
                        public void onFileNotFoundException(FileNotFoundException error, Object state) {
                            PinutsLog.d(this, "onFileNotFoundException: " + error.toString());

                            loading.dismiss();

                            showUserInfoError();
                        }

                        @Override
                        public void onFacebookError(FacebookError error, Object state) {
                            PinutsLog.d(this, "onFacebookError: " + error.toString());

                            loading.dismiss();

                            showUserInfoError();
                        }
                    }, "getFacebookUserInfo");
                }
            }
        });
    }

    /**
     * Retries the login at once while attempts remain. Once they are used up it resets the counter
     * and asks: Sim restarts the login with a confirmation wanted, and Não drops it and redraws
     * the scene.
     */
    public void showLoginError() {
        if (mNumAttempts < MAX_RETRY_ATTEMPTS) {
            mNumAttempts++;
            loginOnFacebook();
        } else {
            mNumAttempts = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AlertDialog.Builder alter = new AlertDialog.Builder(OlimbahiadasActivity.this);
                        alter.setMessage("O Login no Facebook falhou. Deseja tentar novamente?");

                        alter.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = true;
                                loginOnFacebook();
                                dialog.dismiss();
                            }
                        });
        
                        alter.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = false;
                                dialog.dismiss();
                                CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                                if (gameScene instanceof UpgradeableScene) {
                                    ((UpgradeableScene) gameScene).updateScene();
                                }
                            }
                        });

                        alter.create().show();
                    }
                }
            });
        }
    }

    /**
     * Same retry scheme as showLoginError, applied to the logout flow; the shared counter decides
     * between an automatic retry and the dialog.
     */
    public void showLogoutError() {
        if (mNumAttempts < MAX_RETRY_ATTEMPTS) {
            mNumAttempts++;
            logoutOnFacebook();
        } else {
            mNumAttempts = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AlertDialog.Builder alter = new AlertDialog.Builder(OlimbahiadasActivity.this);
                        alter.setMessage("O Logout no Facebook falhou. Deseja tentar novamente?");

                        alter.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = true;
                                logoutOnFacebook();
                                dialog.dismiss();
                            }
                        });
        
                        alter.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = false;
                                dialog.dismiss();
                                CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                                if (gameScene instanceof UpgradeableScene) {
                                    ((UpgradeableScene) gameScene).updateScene();
                                }
                            }
                        });

                        alter.create().show();
                    }
                }
            });
        }
    }

    /**
     * Same retry scheme for the user-info fetch. Here Não also clears the stored login and runs a
     * full logout, so a user whose info cannot be loaded ends logged out.
     */
    public void showUserInfoError() {
        if (mNumAttempts < MAX_RETRY_ATTEMPTS) {
            mNumAttempts++;
            getFacebookUserInfo();
        } else {
            mNumAttempts = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AlertDialog.Builder alter = new AlertDialog.Builder(OlimbahiadasActivity.this);
                        alter.setMessage("Houve uma falha ao obter suas informa\u00e7\u00f5es pessoais. Deseja tentar novamente?");

                        alter.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = true;
                                dialog.dismiss();
                                getFacebookUserInfo();
                            }
                        });

                        alter.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = false;
                                dialog.dismiss();
                                FacebookManager.clearFacebookLogin();
                                logoutOnFacebook();
                            }
                        });

                        alter.create().show();
                    }
                }
            });
        }
    }

    /**
     * Same retry scheme for friend invites; Não only redraws the running scene.
     */
    public void showInviteFriendError() {
        if (mNumAttempts < MAX_RETRY_ATTEMPTS) {
            mNumAttempts++;
            inviteFriendsOnFacebook();
        } else {
            mNumAttempts = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AlertDialog.Builder alter = new AlertDialog.Builder(OlimbahiadasActivity.this);
                        alter.setMessage("N\u00e3o foi poss\u00edvel enviar os convites. Deseja tentar novamente?");

                        alter.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = true;
                                inviteFriendsOnFacebook();
                                dialog.dismiss();
                            }
                        });

                        alter.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = false;
                                dialog.dismiss();
                                CCScene gameScene = CCDirector.sharedDirector().getRunningScene();
                                if (gameScene instanceof UpgradeableScene) {
                                    ((UpgradeableScene) gameScene).updateScene();
                                }
                            }
                        });

                        alter.create().show();
                    }
                }
            });
        }
    }

    /**
     * Clears the stored login itself, so it works whether or not the caller already did. Unlike
     * the other error methods, it never retries on its own and leaves mNumAttempts alone.
     */
    public void showFacebookTokenExpiredError() {
        FacebookManager.clearFacebookLogin();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AlertDialog.Builder alter = new AlertDialog.Builder(OlimbahiadasActivity.this);
                    alter.setMessage("Sua sess\u00e3o no Facebook expirou. Deseja entrar novamente?");

                    alter.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sim starts the default login flow; the dialog was already dismissed
                            // just before.
                            loginOnFacebook();
                        }
                    });

                    alter.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alter.create().show();
                }
            }
        });
    }

    /**
     * Every success path calls this, so it resets the shared retry counter even when no dialog is
     * shown.
     */
    public void showSuccessDialogIfNeeded(final String text) {
        mNumAttempts = 0;
        if (mShowSuccessDialog) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // The dialog is built on the director's activity, CCDirector.theApp, and
                        // its OK clears mShowSuccessDialog so later successes stay silent.
                        AlertDialog dialog = new AlertDialog.Builder(CCDirector.theApp).create();
                        dialog.setMessage(text);
                        dialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowSuccessDialog = false;
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    public AQuery getAndroidQuery() {
        return mAndroidQuery;
    }

    /**
     * Not a plain getter: each call re-syncs the SDK with the stored login, which can clear that
     * login or start a user-info fetch.
     */
    public Facebook getFacebookSdk() {
        return initFacebookSDK();
    }

    // Returns null when the factory cannot be built
    public static SSLSocketFactory getSocketFactory() {
        // onCreate passes the result straight to AbstractAjaxCallback.setSSF, so it governs
        // AQuery's HTTPS connections.
        SSLSocketFactory sslsf = null;
        try {
            sslsf = SSLSocketFactory.getSocketFactory();
            sslsf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            // Any exception while getting or configuring the factory is printed to the stack trace
            // and yields null.
            e.printStackTrace();
            sslsf = null;
        }

        return sslsf;
    }
}
