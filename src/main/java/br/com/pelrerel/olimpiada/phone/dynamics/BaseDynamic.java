/*
 * Provides the shared base for minigame layers: a pause button, a pause overlay with retry, resume
 * and give-up buttons, sound loading and playback gated by user preferences, and score saving
 * before the ranking scene is shown. The constructor builds the pause button, then the overlay,
 * then starts a background thread that preloads sounds and finally sets mDidFinishLoadGame.
 * Touches arrive through onPressed, which plays a click sound, and onRelease, which dispatches to
 * the click handlers. Those handlers toggle the overlay through setPauseScreenVisibility and pause
 * or resume the shared director. Subclasses extend getBgMusicId, preloadSounds and unloadSounds to
 * add their own audio.
 */
package br.com.pelrerel.olimpiada.phone.dynamics;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.managers.PreferencesManager;
import br.com.pelrerel.olimpiada.phone.managers.RankingManager;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableLayer;
import br.com.pelrerel.olimpiada.phone.screens.RankingLayer;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public abstract class BaseDynamic extends UpgradeableLayer 
	implements Button.ButtonListener {
	
	/**
	 * Z-order given to the pause button, the overlay and the overlay buttons, so they draw above
	 * children added with a lower order.
	 */
	public static final int ORDER_MENU						= 100;
		
	protected Button mGiveUpButton, mRetryButton;
	protected Button mPauseButton, mResumeButton;
	/**
	 * Written by the preload thread once sounds are preloaded and its delay has passed.
	 */
	protected boolean mDidFinishLoadGame = false;
		
	protected boolean mPaused;
	protected CCLayer mPauseScreen;
	
	/**
	 * Filled by initPauseButton, initPauseMenuLayer and subclasses, and emptied in unloadScreen.
	 */
	protected List<CCNode> mObjsToKeepPosition;
	
	protected Utils mUtils;

	/*********************************************** Game Variables ***********************************************/
	protected ModalitiesManager.Modality mModality;	
	protected float mFinalScore;

	protected BaseDynamic() {
		super();
		mUtils				= Utils.getInstance();	
		// -1 means no score yet; saveScore records only values of zero or more.
		mFinalScore			= -1.0f;
		mObjsToKeepPosition = new ArrayList<CCNode>();
		// Order matters: initPauseMenuLayer calls setPauseScreenVisibility, which touches
		// mPauseButton, so the button must already exist.
		initPauseButton();
		initPauseMenuLayer();
		// Runs on its own thread, so the constructor returns without waiting for sounds to load.
		preloadSounds();
	}
	
	/*********************************************** Pause Screen ***********************************************/
	
	public static enum GameState
	{
		GameStatePreparing,
		GameStateStartingToRun, 
		GameStateRunning,
		GameStateCelebrating,
		GameStateJumping,
		GameStateSadAfterJump,
		GameStateDipping,
		GameStateSwimming,
		GameStateTurningPool,
		GameStateLaunchingProjectile,
		GameStateLaunchedProjectile,
		GameStateTargeting,
		GameStateProjectileFlying,
		GameStateDropProjectile
	}
	
	public void initPauseButton()
	{
		mPauseButton = new Button(mUtils.getAsset("buttons/gameButtonPause"), this, true);										
		// Tags used here are pause 5, retry 6, resume 7 and give-up 8.
		mPauseButton.setTag(5);
		CGSize s = CCDirector.sharedDirector().winSize();
		mPauseButton.setPosition(CGPoint.make(s.width-mUtils.getValue(40), s.height-mUtils.getValue(40)));
		addChild(mPauseButton, ORDER_MENU);
		mPauseButton.setIsTouchEnabled(true);
		mPauseButton.setVisible(true);
		mObjsToKeepPosition.add(mPauseButton);
	}
	
	public void initPauseMenuLayer()
	{
		mPauseScreen = CCLayer.node();
			
		mPauseScreen.addChild(shadowSprite());
		mPauseScreen.addChild(pauseMenu());
		
		addChild(mPauseScreen, ORDER_MENU);
		// Starting hidden also makes the pause button visible and touchable and disables the three
		// overlay buttons.
		setPauseScreenVisibility(false);
		
		mObjsToKeepPosition.add(mPauseScreen);
	}
	
	public CCNode shadowSprite()
	{
		CGSize s = CCDirector.sharedDirector().winSize();
		CCSprite pixel = CCSprite.sprite(mUtils.getAsset("menus/pause/shadowPixel"));
		pixel.setAnchorPoint(CGPoint.zero());
		pixel.setPosition(CGPoint.zero());
		// A one-pixel sprite anchored at the origin and scaled by the window size covers the whole
		// screen; an 800 by 480 window gives scales of 800 and 480.
		pixel.setScaleX(s.width);
		pixel.setScaleY(s.height);
		
		return pixel;
	}
	
	public CCNode pauseMenu()
	{
		CGSize s = CCDirector.sharedDirector().winSize();
		
		mRetryButton	= new Button(mUtils.getAsset("menus/pause/buttons/pauseButtonRetry"), 		this, true); 
		mResumeButton	= new Button(mUtils.getAsset("menus/pause/buttons/pauseButtonContinue"), 	this, true);
		mGiveUpButton	= new Button(mUtils.getAsset("menus/pause/buttons/pauseButtonGiveUp"), 		this, true);
	
		mRetryButton.setTag(6);
		mResumeButton.setTag(7);
		mGiveUpButton.setTag(8);
		
		// The buttons sit at 1/6, 3/6 and 5/6 of the width on the vertical centre; a width of 600
		// puts them at x 100, 300 and 500.
		mRetryButton.setPosition(CGPoint.make(s.width * 1.0f/6.0f, s.height/2+0));
		mResumeButton.setPosition(CGPoint.make(s.width * 3.0f/6.0f, s.height/2+0));
		mGiveUpButton.setPosition(CGPoint.make(s.width * 5.0f/6.0f, s.height/2+0));
		
		CCLayer pauseScreenMenu = CCLayer.node();
		pauseScreenMenu.setPosition(CGPoint.zero());
		pauseScreenMenu.addChild(mRetryButton, ORDER_MENU);
		pauseScreenMenu.addChild(mResumeButton, ORDER_MENU);
		pauseScreenMenu.addChild(mGiveUpButton, ORDER_MENU);
		
		return pauseScreenMenu;
	}
	
	/**
	 * The pause button and the three overlay buttons are always put in opposite states, and each
	 * button's touch state follows its visibility.
	 */
	public void setPauseScreenVisibility(boolean visibility)
	{
		mPauseButton.setIsTouchEnabled(!visibility);
		mPauseButton.setVisible(!visibility);
		
		mPauseScreen.setVisible(visibility);
		
		mRetryButton.setIsTouchEnabled(visibility);
		mRetryButton.setVisible(visibility);
		
		mResumeButton.setIsTouchEnabled(visibility);
		mResumeButton.setVisible(visibility);
		
		mGiveUpButton.setIsTouchEnabled(visibility);
		mGiveUpButton.setVisible(visibility);
		
		mPauseScreen.setVisible(visibility);
	}
	
	public void pauseButtonClicked(Object sender)
	{
		pauseSounds(true);
		setPauseScreenVisibility(true);
		onPause();
	}
	
	public void resumeButtonClicked(Object sender)
	{
		onResume();
		pauseSounds(false);
		setPauseScreenVisibility(false);
	}
	
	public void giveUpButtonClicked(Object sender)
	{
		// Resuming the director before leaving keeps the next scene from starting while the
		// director is paused.
		onResume();
		stopBgMusic();
		unloadScreen();
		setPauseScreenVisibility(false);
		CCDirector.sharedDirector().replaceScene(ChooseGameLayer.scene());
	}
	
	public void retryButtonClicked(Object sender)
	{
		onResume();
		stopBgMusic();
		unloadScreen();
		setPauseScreenVisibility(false);
		ChooseGameLayer.gotoGameScreen(mModality, false);
	}
	
	/**
	 * Releases this layer's sounds, drops the kept nodes, and removes every child with cleanup, so
	 * the layer is not usable afterwards.
	 */
	public void unloadScreen()
	{
		unloadSounds(SoundEngine.sharedEngine());
		mObjsToKeepPosition.clear();
		cleanup();
		removeAllChildren(true);
	}
	
	public void onResume()
	{
		mPaused = false;
		CCDirector.sharedDirector().resume();
	}
	
	public void onPause()
	{
		mPaused = true;
		CCDirector.sharedDirector().pause();
	}
	
	/**
	 * Takes a delta-time argument so it can be run as a scheduled callback.
	 */
	public void goToScoreScreen(float dt) {
		stopBgMusic();
		saveScore();
		CCScene scene = RankingLayer.scene(mModality);
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	public void saveScore() {
		// Skipped while the score still holds the -1 sentinel; after storing a score, the ranking
		// and medal data are refreshed.
		if(mFinalScore>=0) {
			ScoreManager.addMyScore(mFinalScore, mModality);
			RankingManager.forceUpdate();
			MedalsManager.forceUpdate();
		}
	}
	
	/*********************************************** Game Methods ***********************************************/
	
	public abstract void startGame();	
	
	/*********************************************** Music ***********************************************/
	
	public void startBgMusic()
	{
		if(PreferencesManager.isMusicEnabled())
		{
			int musicId = getBgMusicId();
			// -1 means no music, and the base getBgMusicId returns -1, so the base class plays
			// nothing.
			if(musicId!=-1)
				SoundEngine.sharedEngine().playSound(CCDirector.theApp, musicId, true);
		}
	}
	
	public void stopBgMusic()
	{
		SoundEngine.sharedEngine().pauseSound();
	}
	
	public int getBgMusicId()
	{
		return -1;
	}
	
	public void preloadSounds()
	{
		Thread loadThread = new Thread() {
			@Override
			public void run() {
				SoundEngine sae = SoundEngine.sharedEngine();				
				if(PreferencesManager.isAudioEnabled() && sae!=null)
					preloadSounds(sae);
				
				try {
					// Waits 1000 divided by mUtils.getValue(1.0f) milliseconds; a value of 2.0
					// would give 500 ms.
					Thread.sleep((long)(1000.0f/mUtils.getValue(1.0f)));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Set even when audio is disabled, the engine is missing, or the sleep is
				// interrupted.
				mDidFinishLoadGame = true;
			}
		};
		loadThread.start();
	}
	
	public void preloadSounds(SoundEngine sae)
	{
		sae.preloadEffect(CCDirector.theApp, R.raw.choice_menu);
	}
	
	public void unloadSounds(SoundEngine sae)
	{
		sae.releaseSound(R.raw.choice_menu);
	}
	
	public void pauseSounds(boolean pause)
	{
		// Background music is paused or resumed only when music is enabled in preferences.
		if(PreferencesManager.isMusicEnabled())
		{
			if(pause) {
				SoundEngine.sharedEngine().pauseSound();
			} else {
				SoundEngine.sharedEngine().resumeSound();
			}
		}
	}
	
	public void playSoundEffect(int effectId)
	{	
		// Effects are skipped when audio is off or the id is -1, the "no sound" value used by
		// subclasses.
		if(PreferencesManager.isAudioEnabled() && effectId!=-1)
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp, effectId);
	}
	
	public void stopSoundEffect(int effectId)
	{	
		if(PreferencesManager.isAudioEnabled() && effectId!=-1)
			SoundEngine.sharedEngine().stopEffect(CCDirector.theApp, effectId);
	}
	
	public void onPressed(Button button) {
		
		boolean clickSound = false;
		
		// Only the four pause-related buttons click here; buttons added by subclasses reach this
		// method through super without a sound.
		if(button==mPauseButton || button==mRetryButton || button==mResumeButton || button==mGiveUpButton)
		{
			clickSound = true;
		}
		
		if(clickSound)
		{
			playSoundEffect(R.raw.choice_menu);				
		}
	}

	/**
	 * Buttons are matched by reference, and each branch is checked on its own.
	 */
	public void onRelease(Button button) {
		
		if(button==mPauseButton)
		{
			pauseButtonClicked(button);
		}
		
		if(button==mRetryButton)
		{
			retryButtonClicked(button);
		}
		
		if(button==mResumeButton)
		{
			resumeButtonClicked(button);
		}
		
		if(button==mGiveUpButton)
		{
			giveUpButtonClicked(button);
		}
	}

}
