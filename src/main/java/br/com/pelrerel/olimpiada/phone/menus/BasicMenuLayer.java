/*
 * Base cocos2d menu layer that adds an optional centered background, a home button back to the
 * main screen, and menu sound handling. The constructor starts a background thread to preload
 * sounds, then builds the nodes. After a delay that thread calls didFinishLoadSounds, which starts
 * looping background music if music is enabled. Subclasses can override getBg, getBgMusicId (-1
 * for no music) and preloadSounds(SoundEngine). Effects depend on the audio setting and music on
 * the music setting. Pressing home plays the choice effect, and releasing it replaces the scene
 * with the main screen.
 */
package br.com.pelrerel.olimpiada.phone.menus;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.PreferencesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableLayer;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class BasicMenuLayer extends UpgradeableLayer implements Button.ButtonListener
{
	protected CCLabel mBlankStateLabel;
	protected Button mHomeButton;
	public static UpgradeableScene sCurrentScene = null;
	
    public BasicMenuLayer()
    {
    	// The loader thread runs alongside init, so sounds may still be loading while the
    	// background and button are built.
    	this.preloadSounds();
    	
    	this.init();
    }

    public void update()
    {
    	super.update();
    }

	public void init()
	{	
		this.initBg();
		this.initHomeButton();
	}
	
	public void exit() {
		CCDirector.sharedDirector().replaceScene(MainScreenLayer.scene());
	}

    /**
     * Returning null makes initBg add no background.
     */
    public String getBg()
    {
		return null;
	}

	public void initBg()
    {
		String bg = this.getBg();
		if (bg != null)
		{
			CCSprite bgSprite = CCSprite.sprite(bg);
			
			CGSize winSize = CCDirector.sharedDirector().winSize();
	        // Centers the background in the window.
	        bgSprite.setPosition(CGPoint.make(winSize.width / 2, winSize.height / 2));
	        this.addChild(bgSprite);
		}
	}
	
	public void initHomeButton()
	{
		mHomeButton = new Button(mUtils.getAsset("menus/home/buttons/buttonHome"), this, true);
		mHomeButton.setPosition(this.getPositionForBackButton(mHomeButton));
		mHomeButton.setTag(3);
		this.addChild(mHomeButton);
		mHomeButton.setIsTouchEnabled(true);
	}
	
	public CGPoint getPositionForBackButton(Button button) {
		CGRect box = button.getBoundingBox();
		// Offsets by three quarters of the button width on both axes; an 80-wide button sits at
		// (60, 60) from the bottom-left origin.
		float x = box.size.width * 3.0F / 4.0F;
		float y = x;
		
		return CGPoint.make(x, y);
	}
    
    public void startBgMusic()
    {
    	int musicId = this.getBgMusicId();
    	// -1 means no music; otherwise the track plays looped.
    	if (musicId != -1) {
    		SoundEngine.sharedEngine().playSound(CCDirector.theApp, musicId, true);
    	}
    	
    }
    
    public void stopBgMusic()
    {
    	// Pauses rather than releases, so the music stays loaded.
    	SoundEngine.sharedEngine().pauseSound();
    }
	
	public int getBgMusicId() {
		return R.raw.music_menu;
	}
    
	public void preloadSounds() {
		new Thread() {
			public void run() {
				SoundEngine sndEngine = SoundEngine.sharedEngine();
				// Preloading is skipped when audio is off or there is no engine, but the delay and
				// didFinishLoadSounds still run.
				if (PreferencesManager.isAudioEnabled() && sndEngine != null) {
					BasicMenuLayer.this.preloadSounds(sndEngine);
				}
		    	
		        try {
					// Delay is 1000 / getValue(1.0f) ms; a value of 2 gives 500 ms.
					Thread.sleep((long)(1000.0f / mUtils.getValue(1.0f)));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        
		        // Runs on this loader thread.
		        BasicMenuLayer.this.didFinishLoadSounds();
			};
		}.start();
	}
	
	public void didFinishLoadSounds() {
		// Gated by the music setting, separate from the audio setting used for effects.
		if (PreferencesManager.isMusicEnabled())
    		this.startBgMusic();
	}
	
	public void preloadSounds(SoundEngine soundEngine) {
		// Music is preloaded through the shared engine, the effects through the engine passed in.
		if (this.getBgMusicId() != -1)
			SoundEngine.sharedEngine().preloadSound(CCDirector.theApp, this.getBgMusicId());
		
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.click_menu);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.choice_menu);
	}
	
	/**
	 * Releases only the two effects; the music stays loaded.
	 */
	public void unloadSounds(SoundEngine soundEngine) {
		soundEngine.releaseSound(R.raw.click_menu);
		soundEngine.releaseSound(R.raw.choice_menu);
	}
	
	public void pauseSounds(boolean pause) {
		// With music disabled, neither pause nor resume is sent.
		if (!PreferencesManager.isMusicEnabled()) return;
		
		if (pause) {
			SoundEngine.sharedEngine().pauseSound();
		} else {
			SoundEngine.sharedEngine().resumeSound();
		}
	}
	
	public void playSoundEffect(int soundResource) {
		// -1 stands for no sound and is ignored.
		if (PreferencesManager.isAudioEnabled() && soundResource != -1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp, soundResource);
		}
	}
	
	public void stopSoundEffect(int soundResource) {
		if (PreferencesManager.isAudioEnabled() && soundResource != -1) {
			SoundEngine.sharedEngine().stopEffect(CCDirector.theApp, soundResource);
		}
	}
	
	public void facebookTokenExpired() {
		// The stored login is cleared before asking, so declining leaves the user logged out.
		FacebookManager.clearFacebookLogin();
		this.showConfirmDialog("Sua sessão no Facebook expirou. Deseja entrar novamente?", new Runnable() {
			public void run() {
				BasicMenuLayer.doFacebookLogin();
			}
		}, null);
	}

	public void onPressed(Button button)
	{
		if (button == mHomeButton)
		{
			// Only the sound plays on press; navigation happens on release.
			this.playSoundEffect(R.raw.choice_menu);
			
		}
	}
	
    public void onRelease(Button button)
    {
		if (button == mHomeButton)
		{	
			CCDirector.sharedDirector().replaceScene(MainScreenLayer.scene());
		}
    }
}
