/*
 * Runs a one-character race screen on a cocos2d layer that scrolls sideways. prepareScreen builds
 * the scenery, the animated character and two tap buttons. startGame starts a countdown that
 * enables input and schedules updateGamePlay every frame. Each tap raises mVelocity, and a timer
 * lowers it three times a second. Each frame moves the layer and its pinned nodes, picks the
 * running animation, and counts lap ends against mTrackLengthInPixels until mNumberLaps goes
 * negative. Then the character slows to a stop, celebrates and blinks the score before the screen
 * changes. Subclasses fill in the track, the start position, the lap count and the score.
 */
package br.com.pelrerel.olimpiada.phone.dynamics;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.InfiniteBackground;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.nodes.SpritesGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public abstract class DynamicCharacterMovement extends BaseDynamic implements Button.ButtonListener {
	
	/**
	 * Keys into mSpritesGroup, so each running state maps to one SpriteAnimated added in
	 * initCharacter.
	 */
	protected static final String CharacterAnimationRunningHappy	= "character_happy";
	protected static final String CharacterAnimationRunningSad 		= "character_sad";
	protected static final String CharacterAnimationPreparing 		= "character_preparing";
	protected static final String CharacterAnimationCelebrating 	= "character_celebrating";
	protected static final String CharacterAnimationStopped			= "character_stopped";
	
	public static final float VELOCITY_INCREMENT			= 15;
	public static final float INITIAL_VELOCITY				= 150f;
	public static final float MAX_VELOCITY					= 1250f;
	/**
	 * Upper bound on the animation speed returned by getSpeedForCharacter.
	 */
	public static final float MAX_SPEED						= 1.5f;
	public static final boolean ALTERNATE_BUTTONS			= false;
	/**
	 * Z orders passed to addChild, so the character draws above the scoreboard label.
	 */
	public static final int ORDER_CHARACTER					= 50;
	public static final int ORDER_BACKGROUND				= 10;
	
	public static final int COUNT_DOWN	= 3;
	// properties
	protected List<CCLayer> mObjsToChangeUserInteration		= new ArrayList<CCLayer>();
	/**
	 * Kept so onResume can restore the touch state that onPause turned off.
	 */
	protected boolean mUserInteractionEnabled;
	protected String mFileNameForBg;
	protected Button mButtonRun1;
	protected Button mButtonRun2;
	protected float mVelocity;
	/**
	 * Amount each tap adds and each decreaseVelocity tick removes.
	 */
	protected float mVelocityIncrement						= mUtils.getValue(VELOCITY_INCREMENT);
	protected float mFinalVelocity;
	protected CGPoint mCharacterInitialPosition;
	protected GameState mGameState;
	protected List<InfiniteBackground> mInfiniteBgs;
	/**
	 * Nodes that move by a share of the scroll set by their tag; see updatedPositions.
	 */
	protected List<CCSprite> mParaxableObjs					= new ArrayList<CCSprite>();
	protected SpritesGroup mSpritesGroup;
	protected CCLabel mScoreBoardLabel;
	/**
	 * +1 while running toward the track end and -1 on the way back; it multiplies each frame's
	 * displacement.
	 */
	protected int mRunDirection;
	/**
	 * Count of remaining track ends; the race is over once it drops below zero.
	 */
	protected int mNumberLaps;
	protected float mReduceAnimationClock;
	protected Button mLastButtonClicked;
	protected List <CCSprite> mFlashs;
	// properties - for turning on and off velocity
	protected boolean mAutoDecreaseVelocity;
	// countdown properties
	protected int mCountDown;
	/**
	 * Distance in layer coordinates from mCharacterInitialPosition.x to the far end of the track.
	 */
	protected float mTrackLengthInPixels;
	
	/**
	 * initScenario runs first because initCharacterPosition, a subclass hook inside it, must set
	 * mCharacterInitialPosition before characterSprite places the sprites.
	 */
	public void prepareScreen() {
		// initialize the scenario
		initScenario();
		
		initCharacter();
		
		initTapButtons();
		
		// These are reset after setup, so the race starts from rest and runs forward.
		mAutoDecreaseVelocity = true;
		mVelocity = 0;
		mRunDirection = 1;
	}
	
	protected DynamicCharacterMovement() {
		super();
	}
	
	public void initScoreBoardLabel(final String text, float fontSize) {
		// The old label is also taken out of mObjsToKeepPosition, so updatedPositions stops moving
		// a detached node.
		if (mScoreBoardLabel != null) {
			mObjsToKeepPosition.remove(mScoreBoardLabel);
			removeChild(mScoreBoardLabel, true);
		}
		// score board label
		mScoreBoardLabel = CCLabel.makeLabel(text, "scoreboard_font.ttf", fontSize);
		mScoreBoardLabel.setColor(ccColor3B.ccc3(255, 255, 0));
		mScoreBoardLabel.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		// Subtracting the layer's x offset centres the label on the visible screen even after the
		// layer has scrolled.
		mScoreBoardLabel.setPosition(CGPoint.make(
				CCDirector.sharedDirector().winSize().width / 2f - getPosition().x,
				CCDirector.sharedDirector().winSize().height - 45f - mUtils.getValue(5)));
		mObjsToKeepPosition.add(mScoreBoardLabel);
		addChild(mScoreBoardLabel, ORDER_BACKGROUND);
	}
	
	/////////////////////////////////////////////////////////////
	///// 		COUNTDOWN
	/////////////////////////////////////////////////////////////
	public void initCountDownTimer(float dt) {
		// Timeline from this call: each second updateCountDownTimer shows 2, then 1, then "Já" and
		// starts the run. At about 1.9 s the preparing animation restarts, and at about 3.0 s
		// changeAnimationFromPreparingToHappy switches to running.
		mCountDown = COUNT_DOWN;
		
		initScoreBoardLabel(String.valueOf(mCountDown), mUtils.getValue(40f));
		playCountDown();
		
		schedule("updateCountDownTimer", 1f);
		// Velocity decays from now on, three times a second; decreaseVelocity clamps it at zero.
		schedule("decreaseVelocity", 1f / 3f);
		// run the preparing animation again
		schedule("startAnimationToPrepare", 1.9f, 1);
	}
	
	/////////////////////////////////////////////////////////////
	///// 		CHARACTER
	/////////////////////////////////////////////////////////////
	public void initCharacter() {
		// Every animation is created now and placed at the same start position; showSprite only
		// switches which one is displayed.
		mSpritesGroup = new SpritesGroup();
		
		SpriteAnimated sprite;
		// character is happy
		sprite = characterSprite(mUtils.getAsset("character/characterRunningHappy"), 6, 3, false);
		mSpritesGroup.addSprite(CharacterAnimationRunningHappy, sprite);
		// character is sad
		sprite = characterSprite(mUtils.getAsset("character/characterRunningSad"), 11, 4, false);
		mSpritesGroup.addSprite(CharacterAnimationRunningSad, sprite);
		// character is celebrating
		sprite = characterSprite(mUtils.getAsset("character/characterCelebrating"), 12, 4, true);
		mSpritesGroup.addSprite(CharacterAnimationCelebrating, sprite);
		// character is preparing
		sprite = characterSprite(mUtils.getAsset("character/characterPreparing"), 12, 4, true);
		mSpritesGroup.addSprite(CharacterAnimationPreparing, sprite);
		// character standing
		sprite = characterSprite(mUtils.getAsset("character/characterStoped"), 1, 1, true);
		mSpritesGroup.addSprite(CharacterAnimationStopped, sprite);
		
		
		// show the preparing animation, still stopped
		mSpritesGroup.showSprite(CharacterAnimationPreparing).setSpeed(0);
		// One zero-length frame places everything consistently. mGameState is not yet running, so
		// no animation is switched.
		updateGamePlay(0f);
	}
	
	public SpriteAnimated characterSprite(String file, int frames, int columns, boolean repeatOnce) {
		SpriteAnimated character = SpriteAnimated.sprite(file, frames, columns, repeatOnce);
		character.setPosition(mCharacterInitialPosition);
		addChild(character, ORDER_CHARACTER);
		
		// The character stays at one spot on screen while the layer scrolls beneath it, but its
		// layer x grows and updateNumberOfLaps reads that.
		mObjsToKeepPosition.add(character);
		return character;
	}
	
	public float getSpeedForCharacter() {
		// -1 means no state yet, or a sprite that matches no key. Math.min keeps it, and
		// updateCharacterVelocity skips negative values.
		float speed = -1;
		if (mGameState != null) {
			if (mSpritesGroup.isShowingSprite(CharacterAnimationRunningHappy)) {
				// The stride rate follows velocity. For example, if mUtils.getValue(200f) gives
				// 200, a velocity of 300 gives 1.5, which is also the MAX_SPEED cap.
				speed = mVelocity / mUtils.getValue(200f);
			} else if (mSpritesGroup.isShowingSprite(CharacterAnimationRunningSad)) {
				speed = mVelocity / mUtils.getValue(200f);
			} else if (mSpritesGroup.isShowingSprite(CharacterAnimationPreparing)) {
				speed = 1;
			} else if (mSpritesGroup.isShowingSprite(CharacterAnimationCelebrating)) {
				speed = 1;
			} else if (mSpritesGroup.isShowingSprite(CharacterAnimationStopped)) {
				speed = 0;
			}
		}
		return Math.min(speed, MAX_SPEED);
	}
	
	/////////////////////////////////////////////////////////////
	///// 		BACKGROUND, SCENARIO
	/////////////////////////////////////////////////////////////
	public void initScenario() {
		// Cleared and refilled here; subclass hooks such as initTracks can add backgrounds for
		// updateBgs.
		mInfiniteBgs = new ArrayList<InfiniteBackground>();
		
		initBg();
		initFlashs();
		initTracks();
		initCharacterPosition();
	}
	
	public void initBg(){
		CCSprite bg = CCSprite.sprite(mFileNameForBg);
		// Anchoring the top-left corner at the window's top edge pins the image to the top of the
		// screen.
		bg.setAnchorPoint(CGPoint.make(0, 1));
		bg.setPosition(CGPoint.make(0, CCDirector.sharedDirector().winSize().height));
		
		mObjsToKeepPosition.add(bg);
		addChild(bg);
	}
	
	/**
	 * Each point is scaled by mUtils.getValue, then its x is doubled and its y is measured down
	 * from the window top with a further 40 offset.
	 */
	public void initFlashs() {
		List<CGPoint> points = new ArrayList<CGPoint>();
		
		points.add(CGPoint.make(mUtils.getValue(32), mUtils.getValue(84)));
		points.add(CGPoint.make(mUtils.getValue(11), mUtils.getValue(116)));
		points.add(CGPoint.make(mUtils.getValue(32), mUtils.getValue(119)));
		points.add(CGPoint.make(mUtils.getValue(36), mUtils.getValue(87)));
		
		points.add(CGPoint.make(mUtils.getValue(66), mUtils.getValue(79)));
		points.add(CGPoint.make(mUtils.getValue(74), mUtils.getValue(89)));
		points.add(CGPoint.make(mUtils.getValue(89), mUtils.getValue(87)));
		points.add(CGPoint.make(mUtils.getValue(106), mUtils.getValue(92)));
		points.add(CGPoint.make(mUtils.getValue(124), mUtils.getValue(89)));
		points.add(CGPoint.make(mUtils.getValue(135), mUtils.getValue(96)));
		
		points.add(CGPoint.make(mUtils.getValue(66), mUtils.getValue(129)));
		points.add(CGPoint.make(mUtils.getValue(83), mUtils.getValue(123)));
		points.add(CGPoint.make(mUtils.getValue(105), mUtils.getValue(129)));
		points.add(CGPoint.make(mUtils.getValue(117), mUtils.getValue(124)));
		points.add(CGPoint.make(mUtils.getValue(136), mUtils.getValue(128)));
		
		points.add(CGPoint.make(mUtils.getValue(166), mUtils.getValue(100)));
		points.add(CGPoint.make(mUtils.getValue(192), mUtils.getValue(95)));
		points.add(CGPoint.make(mUtils.getValue(207), mUtils.getValue(101)));
		points.add(CGPoint.make(mUtils.getValue(218), mUtils.getValue(96)));
		points.add(CGPoint.make(mUtils.getValue(235), mUtils.getValue(102)));
		
		points.add(CGPoint.make(mUtils.getValue(241), mUtils.getValue(127)));
		points.add(CGPoint.make(mUtils.getValue(215), mUtils.getValue(130)));
		points.add(CGPoint.make(mUtils.getValue(197), mUtils.getValue(127)));
		points.add(CGPoint.make(mUtils.getValue(180), mUtils.getValue(130)));
		
		points.add(CGPoint.make(mUtils.getValue(164), mUtils.getValue(130)));
		
		points.add(CGPoint.make(mUtils.getValue(266), mUtils.getValue(131)));
		points.add(CGPoint.make(mUtils.getValue(294), mUtils.getValue(126)));
		points.add(CGPoint.make(mUtils.getValue(317), mUtils.getValue(130)));
		points.add(CGPoint.make(mUtils.getValue(337), mUtils.getValue(128)));
		
		points.add(CGPoint.make(mUtils.getValue(371), mUtils.getValue(97)));
		points.add(CGPoint.make(mUtils.getValue(384), mUtils.getValue(90)));
		points.add(CGPoint.make(mUtils.getValue(406), mUtils.getValue(94)));
		points.add(CGPoint.make(mUtils.getValue(440), mUtils.getValue(89)));
		
		points.add(CGPoint.make(mUtils.getValue(372), mUtils.getValue(129)));
		points.add(CGPoint.make(mUtils.getValue(399), mUtils.getValue(127)));
		points.add(CGPoint.make(mUtils.getValue(416), mUtils.getValue(123)));
		points.add(CGPoint.make(mUtils.getValue(439), mUtils.getValue(128)));
		points.add(CGPoint.make(mUtils.getValue(473), mUtils.getValue(78)));
		points.add(CGPoint.make(mUtils.getValue(474), mUtils.getValue(127)));
		
		points.add(CGPoint.make(mUtils.getValue(267), mUtils.getValue(97)));
		points.add(CGPoint.make(mUtils.getValue(284), mUtils.getValue(102)));
		points.add(CGPoint.make(mUtils.getValue(309), mUtils.getValue(101)));
		points.add(CGPoint.make(mUtils.getValue(328), mUtils.getValue(95)));
		points.add(CGPoint.make(mUtils.getValue(341), mUtils.getValue(101)));
		
		mFlashs = new ArrayList<CCSprite>();
		// A time-seeded generator picks flash1 or flash2 for each sprite and its starting
		// visibility.
		Random rand = new Random(System.currentTimeMillis());
		CCSprite sprite;
		for (CGPoint point: points) {
			sprite = CCSprite.sprite(((rand.nextBoolean()) ? mUtils.getAsset("flash1") : mUtils.getAsset("flash2")));
			sprite.setPosition(CGPoint.make(point.x * 2, CCDirector.sharedDirector().winSize().height - point.y - 40));
			mFlashs.add(sprite);
			mObjsToKeepPosition.add(sprite);
			addChild(sprite);
			sprite.setVisible(rand.nextBoolean());
		}
		// The flashes are reshuffled every half second.
		schedule("updateFlashes", 1f / 2f);
	}
	
	/**
	 * Hook for subclasses; the base adds no tracks.
	 */
	public void initTracks() {
		// do nothing
	}
	
	/**
	 * Hook that must set mCharacterInitialPosition, which characterSprite and updateNumberOfLaps
	 * read.
	 */
	public void initCharacterPosition() {
		// do nothing
	}
	
	public void updateFlashes(float dt) {
		for (CCSprite sprite: mFlashs) {
			sprite.setVisible(false);
		}
		
		Random rand = new Random(System.currentTimeMillis());
		// Between 8 and 11 picks, since nextInt(4) yields 0 to 3. Picks can repeat, so fewer
		// distinct flashes may be lit.
		int numFlashs = rand.nextInt(4) + 8;
		for (int i=0; i < numFlashs; i++) {
			mFlashs.get(rand.nextInt(mFlashs.size())).setVisible(true);
		}
	}
	
	/////////////////////////////////////////////////////////////
	///// 		buttons
	/////////////////////////////////////////////////////////////
	public void initTapButtons() {
		// initializes the buttons
		mButtonRun1 = new Button(mUtils.getAsset("buttons/buttonProgress"), this, false);
		mLastButtonClicked = mButtonRun1;
		
		mButtonRun2 = new Button(mUtils.getAsset("buttons/buttonProgress"), this, false);
		mLastButtonClicked = mButtonRun2;

		
		mButtonRun1.setTag(1);
		mButtonRun2.setTag(1);
		
		// Both buttons get the same area ratio, tag and image, so onPressed tells them apart only
		// by identity.
		mButtonRun1.mAreaSizeRatio = mButtonRun2.mAreaSizeRatio = 0.2f;
		
		CGSize windowSize 	= CCDirector.sharedDirector().winSize();
		// Both terms read mButtonRun1, so this is two thirds of its width; height is built the
		// same way.
		final float width 	= (mButtonRun1.getBoundingBox().size.width + mButtonRun1.getBoundingBox().size.width)/6f;		// 1/3 width
		final float height 	= (mButtonRun1.getBoundingBox().size.height + mButtonRun1.getBoundingBox().size.height)/6f;		// 1/3 height
		mButtonRun1.setPosition(CGPoint.make(height, width));
		mButtonRun2.setPosition(CGPoint.make(windowSize.width-height, width));
		
		// add it to the layer
		addChild(mButtonRun1, ORDER_MENU);
		addChild(mButtonRun2, ORDER_MENU);
		
		// keep their positions, even when moving the layer
		mObjsToKeepPosition.add(mButtonRun1);
		mObjsToKeepPosition.add(mButtonRun2);
		
		// user interaction
		mObjsToChangeUserInteration.add(mButtonRun1);
		mObjsToChangeUserInteration.add(mButtonRun2);
		
		// disable user interaction until the race starts
		enableUserInteraction(false);
	}
	
	/**
	 * Empty hook called on each press; subclasses may swap which button is active.
	 */
	public void alternateTabButtons(Button button) {
	}
	
	public void enableUserInteraction(boolean flag) {
		mUserInteractionEnabled = flag;
		for (CCLayer layer: mObjsToChangeUserInteration) {
			layer.setIsTouchEnabled(flag);
		}
	}
	
	/////////////////////////////////////////////////////////////
	///// 		general items
	/////////////////////////////////////////////////////////////
	public void unloadScreen() {
		// The lists are cleared and the buttons stop registering clicks, so no further callbacks
		// or scheduled updates touch these nodes.
		super.unloadScreen();
		mObjsToChangeUserInteration.clear();
		mInfiniteBgs.clear();
		mParaxableObjs.clear();
		mFlashs.clear();
		
		mSpritesGroup.removeAllSprites();
		
		mButtonRun1.stopToRegisterClicks();
		mButtonRun2.stopToRegisterClicks();
		
		CCDirector.sharedDirector().purgeCachedData();
	}
	
	public void startGame() {
		startBgMusic();

		// countdown timer
		schedule("initCountDownTimer", 1f / mUtils.getValue(1f), 1);
		playAudienceSound();
	}
	
	/////////////////////////////////////////////////////////////
	///// 		menu events - onResume, onPause
	/////////////////////////////////////////////////////////////
	public void onResume() {
		super.onResume();
		
		// Restores whatever enableUserInteraction last set, so the buttons stay inert if the race
		// has not started or has finished.
		mButtonRun1.setIsTouchEnabled(mUserInteractionEnabled);
		mButtonRun2.setIsTouchEnabled(mUserInteractionEnabled);
		mButtonRun1.setVisible(true);
		mButtonRun2.setVisible(true);
	}
	public void onPause() {
		super.onPause();
	
		mButtonRun1.setIsTouchEnabled(false);
		mButtonRun2.setIsTouchEnabled(false);
		mButtonRun1.setVisible(false);
		mButtonRun2.setVisible(false);
	}
	
	/////////////////////////////////////////////////////////////
	///// 		character animation
	/////////////////////////////////////////////////////////////
	public void startAnimationToPrepare(float dt) {
		// The state must be set before getSpeedForCharacter, which returns -1 while mGameState is
		// null.
		mGameState  = GameState.GameStatePreparing;
		mSpritesGroup.showSprite(CharacterAnimationPreparing).setSpeed(getSpeedForCharacter());
		schedule("changeAnimationFromPreparingToHappy", 1.1f, 1);
	}
	
	public void changeAnimationFromPreparingToHappy(float dt) {
		mGameState  = GameState.GameStateRunning;
		mSpritesGroup.showSprite(CharacterAnimationRunningHappy).setSpeed(getSpeedForCharacter());
	}
	
	/////////////////////////////////////////////////////////////
	///// 		positions, velocity
	/////////////////////////////////////////////////////////////
	public void updatedPositions(float dt) {
		// velocity is limited
		if (mVelocity > mUtils.getValue(MAX_VELOCITY))
			mVelocity = mUtils.getValue(MAX_VELOCITY);
		
		// nodes that must stay fixed on screen move along with the layer
		final float desloc = mRunDirection * mVelocity * dt;
		// These nodes move forward by the displacement while the layer moves back by the same
		// amount, so their screen position does not change.
		for (CCNode obj: mObjsToKeepPosition) {
			obj.setPosition(obj.getPosition().x + desloc, obj.getPosition().y);
		}
		
		// parallax objects move by their tag percentage
		for (CCNode obj: mParaxableObjs) {
			// The tag is a percentage. Tag 100 holds a node fixed on screen, tag 50 lets it drift
			// back at half the scroll, and tag 0 scrolls with the ground.
			obj.setPosition(obj.getPosition().x + obj.getTag() * desloc / 100f, obj.getPosition().y);
		}
		
		// move the entire layer
		setPosition(getPosition().x - desloc, getPosition().y);
	}
	
	public void updateGamePlay(float dt) {
		// Positions are updated first, so the background, animation and lap checks all see this
		// frame's layer offset.
		updatedPositions(dt);
		updateBgs();
		updateCharacterAnimationIfNeeded();
		updateCharacterVelocity();
		updateNumberOfLaps();
		finishGameIfNeeded();
	}
	
	public void updateBgs() {
		for (InfiniteBackground bgs: mInfiniteBgs) {
			// The negated layer x is how far the view has scrolled.
			bgs.updateBgsWithPosition(-getPosition().x);
		}
	}
	
	public void updateNumberOfLaps() {
		// Forward, the end is passed when the character's layer x exceeds start plus track length;
		// backward, when it drops below start.
		if (mRunDirection > 0 && mSpritesGroup.getCurrentSprite().getPosition().x > mCharacterInitialPosition.x + mTrackLengthInPixels ||
			mRunDirection < 0 && mSpritesGroup.getCurrentSprite().getPosition().x < mCharacterInitialPosition.x) {
			// reached the end of the run
			reachedTrackEnd();
		}
	}
	
	public void reachedTrackEnd() {
		// While the character stays past an end, this runs every frame. For example, with 2 laps:
		// the far end gives 1 and a reversal, the return gives 0 with no reversal, and the next
		// frame, still past the start, gives -1, which ends the game.
		--mNumberLaps;
		if (mNumberLaps > 0) {
			mRunDirection = -mRunDirection;
			// face the new running direction
			mSpritesGroup.getCurrentSprite().flipX_ = (mRunDirection < 0);
		}
	}
	
	public void updateCharacterAnimationIfNeeded() {
		// animates the character only if running
		if (mGameState == GameState.GameStateRunning) {
			// Zero velocity shows the stopped pose, velocity below the starting velocity shows the
			// sad run, and anything faster shows the happy run.
			if (mVelocity <= mUtils.getValue(0)) {
				mSpritesGroup.showSprite(CharacterAnimationStopped).setSpeed(getSpeedForCharacter());
			} else if (mVelocity < mUtils.getValue(INITIAL_VELOCITY)) {
				mSpritesGroup.showSprite(CharacterAnimationRunningSad).setSpeed(getSpeedForCharacter());
			} else {
				mSpritesGroup.showSprite(CharacterAnimationRunningHappy).setSpeed(getSpeedForCharacter());
			}
			// the sprite shown faces the running direction
			mSpritesGroup.getCurrentSprite().flipX_ = (mRunDirection < 0);
		}
	}
	
	public void updateCharacterVelocity() {
		final float newSpeed = getSpeedForCharacter();
		if (newSpeed >= 0) {
			// The speed is set only on a change, and a negative value leaves the sprite as it is.
			if (mSpritesGroup.getCurrentSprite().getSpeed() != newSpeed) {
				mSpritesGroup.getCurrentSprite().setSpeed(newSpeed);
			}
		}
	}
	
	public boolean isGameFinished() {
		return mNumberLaps < 0;
	}
	
	public void finishGameIfNeeded() {
		if (isGameFinished()) {
			// Velocity stops decaying, and the celebrating state guard keeps later frames from
			// restarting the celebration.
			unschedule("decreaseVelocity");
			if (mGameState != GameState.GameStateCelebrating) {
				showCharacterCelebrating();
			}
		}
	}
	
	public void showCharacterCelebrating() {
		// celebration time
		mGameState 				= GameState.GameStateCelebrating;
		// The state is set first, so finishGameIfNeeded on the next frame skips this method.
		mFinalScore 			= getScoreValue();
		// updates the screen
		updateScoreBoard(0);
		playSoundForCelebrating();
		// disable user interaction
		enableUserInteraction(false);
		// blink the score board
		blinkScoreBoard(getScoreValue());
		stopScoreBoard();
		
		// reduce for 1.5 seconds
		mReduceAnimationClock 	= 0f;
		// No interval is given, so reduceVelocity runs every frame until velocity reaches zero.
		schedule("reduceVelocity");
		
		// changes to the score screen
		schedule("goToScoreScreen", 3f, 1);
	}
	
	public void reduceVelocity(float dt) {
		// The clock is zero only on the first tick, which captures the velocity to slow down from.
		if (mReduceAnimationClock == 0) {
			mFinalVelocity = mVelocity;
		}
		
		mReduceAnimationClock += dt;
		// Linear slowdown to zero over 1.5 seconds. For example, from 900: after 0.5 s it is 600,
		// and after 1.5 s it is 0.
		mVelocity = mFinalVelocity - mFinalVelocity / 1.5f * mReduceAnimationClock;
		
		if (mVelocity <= 0) {
			// we are stopped
			mVelocity = 0;
			unschedule("reduceVelocity");
			// The celebrating animation starts only once the character has fully stopped.
			schedule("changeAnimationForCelebrating", 0.0f, 1);
		}
	}
	
	/**
	 * Subclasses can override this to choose another celebration sprite key.
	 */
	public String getAnimationForCharacterCelebrating(){
		return CharacterAnimationCelebrating;
	}
	
	public void changeAnimationForCelebrating(float dt) {
		// With the celebrating animation showing, getSpeedForCharacter returns 1.
		mSpritesGroup.showSprite(getAnimationForCharacterCelebrating()).setSpeed(getSpeedForCharacter());
	}
	
	public void blinkScoreBoard(float dt) {
		mScoreBoardLabel.setVisible(!mScoreBoardLabel.getVisible());
		
		// will blink the label
		float blinkInterval = (mScoreBoardLabel.getVisible()) ? 0.50f : 0.20f;
		unschedule("blinkScoreBoard");
		schedule("blinkScoreBoard", blinkInterval);
	}
	
	/**
	 * The base returns -1; subclasses supply the real score used for mFinalScore and the blink.
	 */
	public float getScoreValue() {
		//override
		return -1;
	}
	
	
	/////////////////////////////////////////////////////////////
	///// 		countdown timer
	/////////////////////////////////////////////////////////////
	public void updateCountDownTimer(float dt) {
		// Sequence after initCountDownTimer: 2, 1, then 0 starts the race, then -1 resets the
		// board and starts updateScoreBoard every 0.05 s, then -2 stops this timer.
		--mCountDown;
		if (mCountDown > 0) {
			mScoreBoardLabel.setString(String.valueOf(mCountDown));
		} else if (mCountDown == 0) {
			mScoreBoardLabel.setString("Já");
			startToRun();
			playStartingShot();
		} else if (mCountDown == -1) {
			// change the score board, reset it to zero
			mScoreBoardLabel.setString("00.00");
			schedule("updateScoreBoard", 0.05f);
		} else {
			// countdown finished
			unschedule("updateCountDownTimer");
		}
	}
	
	public void updateScoreBoard(float dt) {
		// overridden by subclasses
	}
	
	public void stopScoreBoard() {
		unschedule("updateScoreBoard");
	}
	
	public void startToRun() {
		// Setting the running state lets updateCharacterAnimationIfNeeded choose animations from
		// the velocity.
		mGameState = GameState.GameStateRunning;
		// running time
		mVelocity = mUtils.getValue(INITIAL_VELOCITY);
		// enable user interaction
		enableUserInteraction(true);
		
		// start the gameplay loop
		schedule("updateGamePlay");
	}
	
	public void decreaseVelocity(float dt) {
		if (mAutoDecreaseVelocity)
			mVelocity -= mVelocityIncrement;
		
		if (mVelocity < 0)
			mVelocity = 0;
	}
	
	/////////////////////////////////////////////////////////////
	///// 		sounds
	/////////////////////////////////////////////////////////////
	public int getBgMusicId() {
		// override
		return R.raw.music_game_1;
	}
	
	public void preloadSounds(SoundEngine soundEngine) {
		super.preloadSounds(soundEngine);
		// A subclass returning -1 skips preloading the background music.
		if (getBgMusicId() != -1)
			SoundEngine.sharedEngine().preloadSound(CCDirector.theApp, getBgMusicId());
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.countdown);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.start);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_high);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_low);
	}
	
	public void unloadSounds(SoundEngine soundEngine) {
		super.unloadSounds(soundEngine);
		soundEngine.releaseSound(R.raw.countdown);
		soundEngine.releaseSound(R.raw.start);
		soundEngine.releaseSound(R.raw.supporters_high);
		soundEngine.releaseSound(R.raw.supporters_low);
	}
	
	public void playStartingShot() {
		super.playSoundEffect(R.raw.start);
	}
	
	public void playCountDown() {
		super.playSoundEffect(R.raw.countdown);
	}
	
	public void playSoundForCelebrating() {
		super.playSoundEffect(R.raw.supporters_high);
	}
	
	public void playAudienceSound() {
		// The audience loop plays immediately, then every 3.5 s until stopAudienceSound.
		updateAudienceSound(0);
		schedule("updateAudienceSound", 3.5f);
	}
	
	public void stopAudienceSound() {
		super.stopSoundEffect(R.raw.supporters_low);
		unschedule("updateAudienceSound");
	}
	
	public void updateAudienceSound(float dt) {
		super.playSoundEffect(R.raw.supporters_low);
	}
	
	public void startBgMusic() {
		super.startBgMusic();
	}
	
	public void stopBgMusic() {
		super.stopBgMusic();
		stopAudienceSound();
	}
	
	public void pauseSounds(boolean flag) {
		super.pauseSounds(flag);
		// Pausing stops the audience loop; resuming restarts it through playAudienceSound.
		if (flag) {
			stopAudienceSound();
		} else {
			playAudienceSound();
		}
	}
	
	/////////////////////////////////////////////////////////////
	///// 		button callbacks
	/////////////////////////////////////////////////////////////
	public void onPressed(Button button) {
		super.onPressed(button);
		if (button == mButtonRun1 || button == mButtonRun2) {
			// alternate the buttons
			alternateTabButtons(button);
			
			// A tap from a standstill adds seven increments, so the character leaves the stopped
			// pose at once; other taps add one.
			if (mVelocity == 0)
				mVelocity += 7 * mVelocityIncrement;
			else
				mVelocity += mVelocityIncrement;
		}
	}
	
	public void onRelease(Button button) {
		super.onRelease(button);
	}
}
