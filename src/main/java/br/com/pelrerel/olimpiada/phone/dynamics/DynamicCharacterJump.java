/*
 * Adds jumping to GameRun's running game: a jump button at the bottom centre, a jumping animation
 * registered in the sprite group, and jump timing. jump() checks canJump, marks the character as
 * jumping, turns off automatic velocity decrease, and schedules startJumpAnimation and, for a
 * non-negative duration, jumpDidFinish. Subclasses supply the delay, duration, sprite and jump
 * sound id, whose defaults are -1 or null. While the jump sprite shows, the speed factor is 1.25.
 * The button is hidden and ignores touches during pause.
 */
package br.com.pelrerel.olimpiada.phone.dynamics;

import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.games.GameRun;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public abstract class DynamicCharacterJump extends GameRun 
	implements Button.ButtonListener {
	
	/**
	 * Start and end time in milliseconds of the current jump, set in startJumpAnimation; a 0.8 s
	 * duration started at time t gives the window t to t+800.
	 */
	protected Pair<Long, Long> mJumpTimeWindow;
	protected static final String CharacterAnimationJumping 			= "character_jumping";
	
	protected boolean mIsJumping;
	protected Button mButtonJump;
	
	protected DynamicCharacterJump() {
		super();
		
		initJumpButton();	
		initJumpAnimation();
	}
	
	public void initCharacter() {
		super.initCharacter();
	}
	public void initGameParams() {
		super.initGameParams();				
	}
	
	public void initJumpAnimation() {
		SpriteAnimated s = spriteForCharacterJumping();
		mSpritesGroup.addSprite(CharacterAnimationJumping, s);
	}
	/**
	 * Returns null by default; subclasses supply the jumping sprite.
	 */
	public SpriteAnimated spriteForCharacterJumping() {return null;}
	
	/*********************************************** Action Button ***********************************************/
	
	public void initJumpButton()
	{
		mButtonJump = new Button(mUtils.getAsset("buttons/buttonAction"), this, false);		
		mButtonJump.setTag(2);
		mButtonJump.mAreaSizeRatio = 0.2f;
		CGSize size = CCDirector.sharedDirector().winSize();
		float x = size.width/2;
		// The button is centred horizontally, with its y set to one third of its own bounding-box
		// height.
		float y = mButtonJump.getBoundingBox().size.height/3;
		mButtonJump.setPosition(CGPoint.make(x, y));	
		
		addChild(mButtonJump, BaseDynamic.ORDER_MENU);
		mObjsToKeepPosition.add(mButtonJump);
		// Registering the button here and then disabling interaction keeps it off until GameRun
		// enables user interaction.
		mObjsToChangeUserInteration.add(mButtonJump);
		
		enableUserInteraction(false);
	}
	
	public void unloadScreen() {
		// Clicks stop being registered before the base class removes all children.
		mButtonJump.stopToRegisterClicks();	
		super.unloadScreen();
	}
	
	public void onResume() {
		super.onResume();		
		// Touch comes back only if user interaction is enabled, so a button disabled before the
		// pause stays disabled.
		mButtonJump.setIsTouchEnabled(mUserInteractionEnabled);
		mButtonJump.setVisible(true);
	}
	
	/**
	 * While paused, the jump button is hidden and ignores touches. onResume shows it again, and
	 * lets it take touches if user interaction is on.
	 */
	public void onPause() {
		super.onPause();
		mButtonJump.setIsTouchEnabled(false);
		mButtonJump.setVisible(false);		
	}
	
	/*********************************************** Gameplay ***********************************************/
	
	public void jump()
	{	
		// A jump request while already jumping, or too close to the track's end, is ignored.
		if(canJump())		
		{	
			mIsJumping = true;		
			// Velocity does not decay during a jump; jumpDidFinish turns the decay back on.
			mAutoDecreaseVelocity = false;
			
			schedule("startJumpAnimation", getDelayForStartJumpAnimation(), 1);
				
			float time = getJumpAnimationDuration();
			// A negative duration, the default -1, schedules no jumpDidFinish from here.
			if(time>=0)
				schedule("jumpDidFinish", time, 1);
		}
	}	
	
	public void startJumpAnimation(float time)
	{
		mGameState = GameState.GameStateJumping;
		playJumpSound();
		long currentTime 	= System.currentTimeMillis();
		long timeLunching 	= (long)(getJumpAnimationDuration() * 1000.0f);
		mJumpTimeWindow 	= new Pair<Long, Long>(currentTime, currentTime+timeLunching);
		
		// The animation is reset only when switching to the jump sprite, so it does not restart
		// when that sprite is already showing.
		boolean isChangingAnimation = (!mSpritesGroup.isShowingSprite(CharacterAnimationJumping));
		
		mSpritesGroup.showSprite(CharacterAnimationJumping);
		
		if(isChangingAnimation)
			mSpritesGroup.getCurrentSprite().resetAnimation();
	}	
	
	public float getDelayForStartJumpAnimation() 	{return -1;	}
	public float getJumpAnimationDuration() {return -1;	}
	
	public void jumpDidFinish(float time)
	{
		// The state returns to running only if it is still jumping, so a state set during the jump
		// is kept.
		if(mGameState==GameState.GameStateJumping)
			mGameState = GameState.GameStateRunning;
		
			
		mIsJumping = false;
		mAutoDecreaseVelocity = true;
		updateCharacterAnimationIfNeeded();
	}	
	
	public boolean canJump()
	{
		boolean flag = false;
		
		if(this.mIsJumping==false) {
			CGPoint pos = mSpritesGroup.getCurrentSprite().getPosition();
			// Jumping is allowed only while the character's x is below its initial x plus the
			// track length minus half the window width; an initial x of 100, a track of 3000 and a
			// width of 800 allow jumps while x is below 2700.
			if(pos.x<mCharacterInitialPosition.x+mTrackLengthInPixels-(CCDirector.sharedDirector().winSize().width/2))
				flag = true;
		}
		
		return flag;
	}
	
	public float getSpeedForCharacter()
	{
		float speedAdjust = 1.0f;

		if(mSpritesGroup.isShowingSprite(CharacterAnimationJumping)) {
			// Uses a fixed 1.25 factor while the jump sprite shows; otherwise GameRun's speed is
			// used.
			speedAdjust = 1.25f;
		}
		else
		{
			speedAdjust = super.getSpeedForCharacter();
		}
		
		return speedAdjust;
	}
	
	public void updateGamePlay(float dt) {	
		super.updateGamePlay(dt);
	}
	
	/*********************************************** Music ***********************************************/
	
	public int getBgMusicId()
	{
		return R.raw.music_game_1;
	}
	
	public void preloadSounds(SoundEngine sae) {
		super.preloadSounds(sae);
		// A jump sound id of -1 skips both preloading and releasing.
		if(jumpSoundId()!=-1)
			sae.preloadEffect(CCDirector.theApp, jumpSoundId());
	}
	
	public void unloadSounds(SoundEngine sae) {
		super.unloadSounds(sae);
		if(jumpSoundId()!=-1)
			sae.releaseSound(jumpSoundId());
	}
	
	public int jumpSoundId()
	{	
		return -1;
	}
	
	public void playJumpSound()
	{
		// playSoundEffect ignores -1, so no sound plays unless a subclass overrides jumpSoundId.
		super.playSoundEffect(jumpSoundId());
	}
	
	public void onPressed(Button button) {
		super.onPressed(button);
	}

	public void onRelease(Button button) {
		super.onRelease(button);
	}
}
