/*
 * Runs a tap-to-swim race scene on a cocos2d layer. The character's velocity rises with each tap
 * on two buttons and falls on a drag timer, and the layer scrolls by that velocity every frame.
 * prepareScreen builds the background, crowd flashes, pool, character animations and buttons.
 * startGame then starts the music and a countdown, which starts the swim and a per-frame
 * updateGamePlay loop. Each frame the loop moves the layer, holds screen-fixed nodes in place,
 * picks the animation and counts laps from the character's leading edge, ending in a celebration
 * once the lap counter drops below zero. Timed steps are scheduled by method name, so renaming one
 * of those methods breaks its timer.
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

public abstract class DynamicCharacterSwimming extends BaseDynamic implements Button.ButtonListener {

	// Animation and Images names
	protected static final String CharacterAnimationSwimming = "character_swimming";
	protected static final String CharacterAnimationDipping = "character_dipping";
	protected static final String CharacterAnimationCelebrating = "character_celebrating";
	protected static final String CharacterAnimationPreparing = "character_preparing";
	protected static final String CharacterAnimationStopped = "character_stopped";

	// Zorders
	public static final int ORDER_BACKGROUND = 10;
	public static final int ORDER_CHARACTER = 50;

	public static final boolean ALTERNATE_BUTTONS = false;

	protected String mFileNameForBg;
	/**
	 * Layers whose touch handling enableUserInteraction switches together; initTapButtons puts
	 * both swim buttons here.
	 */
	protected List<CCLayer> mObjsToChangeUserInteration = new ArrayList<CCLayer>();
	protected boolean mUserInteractionEnabled;
	protected List<InfiniteBackground> mInfiniteBgs;
	/**
	 * Sprites moved by a share of each frame's scroll: updatePositions shifts each by its tag
	 * times the shift over 100, so tag 100 keeps a sprite fixed on screen and tag 0 leaves it in
	 * world space.
	 */
	protected List<CCSprite> mParaxableObjs = new ArrayList<CCSprite>();
	protected List<CCSprite> mFlashs;
	protected SpritesGroup mSpritesGroup;
	/**
	 * Written as the tag of every character sprite, so it is the percentage of the camera shift
	 * the character follows.
	 */
	protected int mCameraCorrection;
	protected Button mButtonSwim1;
	protected Button mButtonSwim2;

	protected CGPoint mCharacterInitialPosition;
	protected CCLabel mScoreBoardLabel;

	/**
	 * Countdown start value; updateCountDownTimer reaches 0 after three one-second ticks.
	 */
	public static final int COUNT_DOWN = 3;
	protected int mCountDown;

	/**
	 * Cap in pixels per second, passed through mUtils.getValue before updatePositions clamps to
	 * it.
	 */
	public static final float MAX_VELOCITY = 250; // pixel/s
	public static final float INITIAL_VELOCITY = 150; // pixel/s
	public static final float MAX_SPEED = 1.5f;
	protected float mVelocity;
	/**
	 * +1 swims toward larger x and -1 back; reachedTrackEnd flips the sign at a turn.
	 */
	protected int mRunDirection;
	/**
	 * Decremented at each track end and never assigned in this class. A value of N gives N
	 * lengths: the last crossing brings it to 0 without a turn, and the next frame's check, still
	 * past the line, takes it to -1 and ends the race.
	 */
	protected int mNumberLaps;
	protected float mTrackLengthInPixels;
	/**
	 * Lets decreaseVelocity apply its drag; prepareScreen turns it on.
	 */
	protected boolean mAutoDecreaseVelocity;
	protected Button mLastButtonClicked;

	protected float mVelocityIncrement;
	public static final float VELOCITY_INCREMENT = 15f;
	protected GameState mGameState;

	protected DynamicCharacterSwimming() {
		// Tap boost and drag step both come from this one value.
		mVelocityIncrement = mUtils.getValue(VELOCITY_INCREMENT);
	}

	public void prepareScreen() {
		// Order matters: initScenario runs initCharacterPosition, which must fill
		// mCharacterInitialPosition before initCharacter places the sprites there.
		initScenario();
		initCharacter();
		initTapButtons();
		mAutoDecreaseVelocity = true;
		mVelocity = 0;
		mRunDirection = 1;
	}

	public void initScoreBoardLabel(String string, float fontSize) {

		// The old label also leaves the keep-position list, otherwise updatePositions would go on
		// moving a detached node.
		if (mScoreBoardLabel != null) {
			mObjsToKeepPosition.remove(mScoreBoardLabel);
			removeChild(mScoreBoardLabel, true);
		}

		mScoreBoardLabel = CCLabel.makeLabel(string, "scoreboard_font.ttf", fontSize);
		mScoreBoardLabel.setColor(ccColor3B.ccc3(255, 255, 0));
		mScoreBoardLabel.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		// x subtracts the layer's own x so the label is centred on screen after scrolling; with a
		// width of 480 and the layer at -300, x is 540, which shows at 240.
		mScoreBoardLabel.setPosition(CGPoint.make(CCDirector.sharedDirector().winSize().width / 2 - getPosition().x, CCDirector.sharedDirector().winSize().height - mUtils.getValue(75)));

		mObjsToKeepPosition.add(mScoreBoardLabel);
		addChild(mScoreBoardLabel, ORDER_BACKGROUND);

	}

	public void initCountDownTimer(float dt) {
		mCountDown = COUNT_DOWN;
		initScoreBoardLabel(String.valueOf(mCountDown), mUtils.getValue(40f));
		playCountDown();
		schedule("updateCountDownTimer", 1);
		schedule("decreaseVelocity", 0.333333333333f);
		schedule("startAnimationToPrepare", 1, 1);
	}

	/**
	 * Builds one sprite per animation at the same spot and shows only Preparing, frozen at speed
	 * 0. The closing updateGamePlay(0) runs a frame with no movement because dt is 0, and since
	 * mGameState is still null, getSpeedForCharacter returns -1 and no speed is set.
	 */
	public void initCharacter() {

		mSpritesGroup = new SpritesGroup();

		// Swimming animation
		SpriteAnimated sprite = characterSprite(mUtils.getAsset("character/characterSwimming"), 20, 5, false);
		sprite.setAnchorPoint(0, 0.5f);
		mSpritesGroup.addSprite(CharacterAnimationSwimming, sprite);

		// Dipping animation
		sprite = characterSprite(mUtils.getAsset("character/characterDippingSwim"), 6, 3, true);
		sprite.setAnchorPoint(0, 0.5f);
		mSpritesGroup.addSprite(CharacterAnimationDipping, sprite);

		// Celebrating animation
		sprite = characterSprite(mUtils.getAsset("character/characterCelebratingSwim"), 12, 4, true);
		sprite.setAnchorPoint(0, 0.5f);
		mSpritesGroup.addSprite(CharacterAnimationCelebrating, sprite);

		// Preparing animation
		sprite = characterSprite(mUtils.getAsset("character/characterPreparingSwim"), 22, 6, true);
		// Preparing alone is centred on its anchor; the others anchor at their left edge, which
		// getCharacterPosition uses to find the front.
		sprite.setAnchorPoint(0.5f, 0.5f);
		mSpritesGroup.addSprite(CharacterAnimationPreparing, sprite);

		// Stopped animation
		sprite = characterSprite(mUtils.getAsset("character/characterStopedSwim"), 4, 2, false);
		sprite.setAnchorPoint(0f, 0.5f);
		mSpritesGroup.addSprite(CharacterAnimationStopped, sprite);

		mSpritesGroup.showSprite(CharacterAnimationPreparing).setSpeed(0);
		updateGamePlay(0);

	}

	/**
	 * Places the sprite at the start point and in the character z-order, tagging it with
	 * mCameraCorrection so updatePositions moves it as a parallax object.
	 */
	public SpriteAnimated characterSprite(String file, int numberOfFrames, int columnsNumber, boolean onlyGoingForwards) {

		SpriteAnimated characterSwimming = SpriteAnimated.sprite(file, numberOfFrames, columnsNumber, onlyGoingForwards);
		characterSwimming.setPosition(mCharacterInitialPosition);
		addChild(characterSwimming, ORDER_CHARACTER);
		characterSwimming.setTag(mCameraCorrection);
		mParaxableObjs.add(characterSwimming);

		return characterSwimming;
	}

	public abstract void initCharacterPosition();

	/**
	 * Playback rate for whichever sprite is shown. Swimming scales with velocity: if
	 * mUtils.getValue(200f) returns 200, a velocity of 250 gives 1.25, and MAX_SPEED caps the
	 * result at 1.5. -1 means there is no state yet or no known sprite, and callers skip it.
	 */
	public float getSpeedForCharacter() {
		float speed = -1;
		if (mGameState != null) {
			if (mSpritesGroup.isShowingSprite(CharacterAnimationSwimming)) {
				speed = (mVelocity / mUtils.getValue(200f));
			}
			else if (mSpritesGroup.isShowingSprite(CharacterAnimationDipping)) {
				speed = 1;
			}
			else if (mSpritesGroup.isShowingSprite(CharacterAnimationPreparing)) {
				speed = 1;
			}
			else if (mSpritesGroup.isShowingSprite(CharacterAnimationCelebrating)) {
				speed = 1;
			}
			else if (mSpritesGroup.isShowingSprite(CharacterAnimationStopped)) {
				speed = 0.3f;
			}
		}
		return Math.min(speed, MAX_SPEED);
	}

	public abstract void initPool();

	public void initScenario() {

		// Created empty before the hooks run; updateBgs walks it every frame.
		mInfiniteBgs = new ArrayList<InfiniteBackground>();
		initBg();
		initFlashs();
		initPool();
		initCharacterPosition();
	}

	public void initBg() {

		CCSprite bg = CCSprite.sprite(mFileNameForBg);
		// Anchored top-left at the screen top and kept in screen space through
		// mObjsToKeepPosition.
		bg.setAnchorPoint(CGPoint.make(0, 1));
		bg.setPosition(CGPoint.make(0, CCDirector.sharedDirector().winSize().height));
		mObjsToKeepPosition.add(bg);
		addChild(bg);

	}

	public void initFlashs() {

		List<CGPoint> flashsPoints = new ArrayList<CGPoint>();
		flashsPoints.add(CGPoint.make(mUtils.getValue(32), mUtils.getValue(84)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(11), mUtils.getValue(116)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(32), mUtils.getValue(119)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(36), mUtils.getValue(87)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(66), mUtils.getValue(79)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(74), mUtils.getValue(89)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(89), mUtils.getValue(87)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(106), mUtils.getValue(92)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(124), mUtils.getValue(89)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(135), mUtils.getValue(96)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(66), mUtils.getValue(129)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(83), mUtils.getValue(123)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(105), mUtils.getValue(129)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(117), mUtils.getValue(124)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(136), mUtils.getValue(128)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(166), mUtils.getValue(100)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(192), mUtils.getValue(95)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(207), mUtils.getValue(101)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(218), mUtils.getValue(96)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(235), mUtils.getValue(102)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(241), mUtils.getValue(127)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(215), mUtils.getValue(130)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(197), mUtils.getValue(127)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(180), mUtils.getValue(130)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(164), mUtils.getValue(130)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(266), mUtils.getValue(131)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(294), mUtils.getValue(126)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(317), mUtils.getValue(130)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(337), mUtils.getValue(128)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(371), mUtils.getValue(97)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(384), mUtils.getValue(90)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(406), mUtils.getValue(94)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(440), mUtils.getValue(89)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(372), mUtils.getValue(129)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(399), mUtils.getValue(127)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(416), mUtils.getValue(123)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(439), mUtils.getValue(128)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(473), mUtils.getValue(78)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(474), mUtils.getValue(127)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(267), mUtils.getValue(97)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(284), mUtils.getValue(102)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(309), mUtils.getValue(101)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(328), mUtils.getValue(95)));
		flashsPoints.add(CGPoint.make(mUtils.getValue(341), mUtils.getValue(101)));

		// Each point's x is doubled and its y is measured down from the screen top with 40 more;
		// the image and the first visibility are picked at random.
		mFlashs = new ArrayList<CCSprite>();
		Random random = new Random(System.currentTimeMillis());
		for (CGPoint cgPoint : flashsPoints) {
			CCSprite flash = CCSprite.sprite(random.nextBoolean() ? mUtils.getAsset("flash1") : mUtils.getAsset("flash2"));
			flash.setPosition(CGPoint.make(2 * cgPoint.x, CCDirector.sharedDirector().winSize().height - cgPoint.y - 40));
			mFlashs.add(flash);
			mObjsToKeepPosition.add(flash);
			addChild(flash);
			flash.setVisible(random.nextBoolean());
		}

		schedule("updateFlashes", 0.5f);

	}

	/**
	 * Runs every half second: hides all flashes, then shows 8 to 11 random picks. Picks can
	 * repeat, so fewer may light, and a new clock-seeded Random is made each call.
	 */
	public void updateFlashes(float dt) {

		for (CCSprite sprite : mFlashs) {
			sprite.setVisible(false);
		}

		Random random = new Random(System.currentTimeMillis());
		int total = random.nextInt(4) + 8;
		for (int x = 0; x < total; x++) {
			mFlashs.get(random.nextInt(mFlashs.size())).setVisible(true);
		}
	}

	public void initTapButtons() {
		// Both buttons share one image and tag; the chained assignment leaves mLastButtonClicked
		// at mButtonSwim2.
		mLastButtonClicked = mButtonSwim1 = new Button(mUtils.getAsset("buttons/buttonProgress"), this, false);
		mLastButtonClicked = mButtonSwim2 = new Button(mUtils.getAsset("buttons/buttonProgress"), this, false);

		mButtonSwim1.setTag(1);
		mButtonSwim2.setTag(1);

		mButtonSwim1.mAreaSizeRatio = 0.2f;
		mButtonSwim2.mAreaSizeRatio = 0.2f;

		CGSize size = CCDirector.sharedDirector().winSize();
		// Spacing is a sixth of the summed widths, so two 60-wide buttons give 20. x uses the
		// height-based value and y the width-based one, which puts the buttons in the bottom left
		// and right corners.
		float padding = (mButtonSwim1.getBoundingBox().size.width + mButtonSwim2.getBoundingBox().size.width) / 6;
		float paddingTop = (mButtonSwim1.getBoundingBox().size.height + mButtonSwim2.getBoundingBox().size.height) / 6;

		mButtonSwim1.setPosition(CGPoint.make(paddingTop, padding));
		mButtonSwim2.setPosition(CGPoint.make(size.width - paddingTop, padding));

		addChild(mButtonSwim1, ORDER_MENU);
		addChild(mButtonSwim2, ORDER_MENU);

		mObjsToKeepPosition.add(mButtonSwim1);
		mObjsToKeepPosition.add(mButtonSwim2);
		mObjsToChangeUserInteration.add(mButtonSwim1);
		mObjsToChangeUserInteration.add(mButtonSwim2);

		// Taps stay off through the countdown until startToSwim turns them on.
		enableUserInteraction(false);
	}

	public void alternateTabButtons(Button button) {

	}

	public void enableUserInteraction(boolean enable) {
		// Stored so onResume can restore touch handling after a pause.
		mUserInteractionEnabled = enable;
		for (CCLayer layer : mObjsToChangeUserInteration) {
			layer.setIsTouchEnabled(enable);
		}
	}

	@Override
	public void unloadScreen() {
		super.unloadScreen();
		// Drops the scene's node references and stops both buttons taking clicks before cached
		// textures are purged.
		mObjsToChangeUserInteration.clear();
		mInfiniteBgs.clear();
		mParaxableObjs.clear();
		mFlashs.clear();
		mSpritesGroup.removeAllSprites();
		mButtonSwim1.stopToRegisterClicks();
		mButtonSwim2.stopToRegisterClicks();
		// Free up cached texture memory
		CCDirector.sharedDirector().purgeCachedData();

	}

	@Override
	public void startGame() {
		startBgMusic();
		// The countdown starts after 1 / mUtils.getValue(1) seconds, with the crowd loop running
		// from now.
		schedule("initCountDownTimer", 1f / mUtils.getValue(1), 1);
		playAudienceSound();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Buttons are hidden and untouchable while paused. Both show again on resume, and take
		// taps again if the race had them on.
		mButtonSwim1.setIsTouchEnabled(mUserInteractionEnabled);
		mButtonSwim2.setIsTouchEnabled(mUserInteractionEnabled);
		mButtonSwim1.setVisible(true);
		mButtonSwim2.setVisible(true);

	}

	@Override
	public void onPause() {
		super.onPause();
		mButtonSwim1.setIsTouchEnabled(false);
		mButtonSwim2.setIsTouchEnabled(false);
		mButtonSwim1.setVisible(false);
		mButtonSwim2.setVisible(false);
	}

	public void startAnimationToPrepare(float dt) {
		// Scheduled a second after the countdown begins; once a state is set, getSpeedForCharacter
		// returns 1, so the frozen Preparing animation starts playing.
		mGameState = GameState.GameStatePreparing;

		mSpritesGroup.showSprite(CharacterAnimationPreparing).setSpeed(getSpeedForCharacter());

	}

	public void startAnimationToSwimming(float dt) {

		// Fires 0.6 s after the dive starts and moves the group forward along x by
		// mUtils.getValue(150f) as the swimming loop begins.
		mGameState = GameState.GameStateSwimming;
		mSpritesGroup.showSprite(CharacterAnimationSwimming).setSpeed(getSpeedForCharacter());
		mSpritesGroup.setTag(mCameraCorrection);
		mSpritesGroup.incPosition(mUtils.getValue(150f), 0);
		playSwimmingSound();
	}

	public void updatePositions(float dt) {

		// Taps can push velocity past the cap; the clamp happens here, once per frame.
		if (mVelocity > mUtils.getValue(MAX_VELOCITY)) {
			mVelocity = mUtils.getValue(MAX_VELOCITY);
		}

		// Pixels the camera moves this frame, signed by direction: 200 px/s at dt 0.05 gives 10.
		float desloc = mRunDirection * mVelocity * dt;

		// The layer moves by -desloc below, so adding desloc keeps these nodes fixed on screen.
		for (CCNode node : mObjsToKeepPosition) {
			node.setPosition(node.getPosition().x + desloc, node.getPosition().y);
		}

		for (CCNode sprite : mParaxableObjs) {
			// With tag 50 and desloc 10 the sprite moves 5 while the layer moves -10, so on screen
			// it drifts back 5.
			sprite.setPosition(sprite.getPosition().x + (sprite.getTag() * desloc) / 100f, sprite.getPosition().y);
		}

		this.setPosition(getPosition().x - desloc, getPosition().y);
	}

	/**
	 * Per-frame loop scheduled by startToSwim: move first, then the backgrounds, animation,
	 * playback speed, lap check and finish check, so each step sees this frame's position.
	 */
	public void updateGamePlay(float dt) {
		updatePositions(dt);
		updateBgs();
		updateCharacterAnimationIfNeeded();
		updateCharacterVelocity();
		updateNumberOfLaps();
		finishGameIfNeeded();
	}

	public void updateBgs() {
		for (InfiniteBackground background : mInfiniteBgs) {
			// The negated layer x is the distance scrolled so far.
			background.updateBgsWithPosition(-getPosition().x);
		}
	}

	/**
	 * Returns the x of the character's leading edge. Going forward with anchor 0 this is x plus
	 * the width; going back with anchor 0 it is x minus mUtils.getValue(200).
	 */
	public float getCharacterPosition() {
		SpriteAnimated sprite = mSpritesGroup.getCurrentSprite();
		float position = 0;
		if (mRunDirection > 0) {
			float deviation = 1 - sprite.getAnchorPoint().x;
			position = sprite.getPosition().x + sprite.getBoundingBox().size.width * deviation;
		}
		else {
			float deviation = sprite.getAnchorPoint().x;
			position = sprite.getPosition().x + sprite.getBoundingBox().size.width * deviation - mUtils.getValue(200);
		}
		return position;
	}

	public void updateNumberOfLaps() {

		float deviation = mUtils.getValue(150f);
		float characterPosition = getCharacterPosition();
		// The front must pass the line by the 150 margin: forward beyond start plus track length,
		// or back before the start x. This runs every frame, so it fires again while the character
		// is still past the line.
		if ((mRunDirection > 0 && characterPosition - deviation > mCharacterInitialPosition.x + mTrackLengthInPixels) || (mRunDirection < 0 && characterPosition + deviation < mCharacterInitialPosition.x)) {
			reachedTrackEnd();
		}
	}

	public void reachedTrackEnd() {

		// Turns only while laps remain; at 0 the direction holds, and the next frame's check takes
		// the count to -1.
		mNumberLaps--;
		if (mNumberLaps > 0) {
			mRunDirection = -mRunDirection;
			mSpritesGroup.getCurrentSprite().flipX_ = mRunDirection < 0;
		}
	}

	public void updateCharacterAnimationIfNeeded() {
		if (mGameState == GameState.GameStateSwimming) {
			// Velocity drained to zero by drag, with no taps, shows the Stopped loop.
			if (mVelocity <= mUtils.getValue(0)) {
				mSpritesGroup.showSprite(CharacterAnimationStopped).setSpeed(getSpeedForCharacter());
			}
			else {
				mSpritesGroup.showSprite(CharacterAnimationSwimming).setSpeed(getSpeedForCharacter());
			}
			// the sprite shown faces the swimming direction
			mSpritesGroup.getCurrentSprite().flipX_ = mRunDirection < 0;
		}
	}

	public void updateCharacterVelocity() {
		float speed = getSpeedForCharacter();
		// Skips -1 and unchanged values, so setSpeed runs only on a change.
		if (speed >= 0 && mSpritesGroup.getCurrentSprite().getSpeed() != speed) {
			mSpritesGroup.getCurrentSprite().setSpeed(speed);
		}
	}

	public float getCameraInitialPosition() {
		CGSize size = CCDirector.sharedDirector().winSize();
		// A tenth of screen width in from the left; at 480 wide this is 48.
		float x = size.width / 10;
		return x;
	}

	public float getCameraFinalPosition() {
		CGSize size = CCDirector.sharedDirector().winSize();
		// A tenth of screen width in from the right; at 480 wide this is 432.
		float x = size.width - size.width / 10;
		return x;
	}

	public boolean isGameFinished() {
		return mNumberLaps < 0;
	}

	public void finishGameIfNeeded() {
		// Runs every frame; the state check starts the celebration only once, while the drag
		// unschedule repeats each frame.
		if (isGameFinished()) {
			unschedule("decreaseVelocity");
			if (mGameState != GameState.GameStateCelebrating) {
				showCharacterCelebrating();
			}
		}
	}

	public void showCharacterCelebrating() {

		// State is set first so later frames skip this method. Velocity 0 stops the scroll; the
		// celebration animation follows in 0.25 s and the score screen in 3.25 s.
		mGameState = GameState.GameStateCelebrating;
		mFinalScore = getScoreValue();
		updateScoreBoard(0);

		stopSwimmingSound();
		playSoundForCelebrating();

		enableUserInteraction(false);
		blinkScoreBoard(getScoreValue());
		stopChronometer();

		mVelocity = 0;
		schedule("changeAnimationForCelebrating", 0.25f, 1);
		schedule("goToScoreScreen", 0.25f + 3, 1);
	}

	public void changeAnimationForCelebrating(float dt) {
		mSpritesGroup.showSprite(CharacterAnimationCelebrating).setSpeed(getSpeedForCharacter());
	}

	/**
	 * Toggles the label and reschedules itself: 0.5 s visible, then 0.2 s hidden.
	 */
	public void blinkScoreBoard(float dt) {
		mScoreBoardLabel.setVisible(!mScoreBoardLabel.getVisible());
		float interval = mScoreBoardLabel.getVisible() ? 0.5f : 0.2f;
		unschedule("blinkScoreBoard");
		schedule("blinkScoreBoard", interval);
	}

	public float getScoreValue() {
		// showCharacterCelebrating stores this as the final score and passes it to
		// blinkScoreBoard.
		return -1;
	}

	/**
	 * Starting from 3, the ticks show 2 and then 1. At 0 the label shows Já and the race starts;
	 * at -1 the clock text resets and the scoreboard refreshes every 0.05 s; the tick after that
	 * stops this timer.
	 */
	public void updateCountDownTimer(float dt) {
		mCountDown--;
		if (mCountDown > 0) {
			mScoreBoardLabel.setString(String.valueOf(mCountDown));
		}
		else if (mCountDown == 0) {
			mScoreBoardLabel.setString("Já");
			startToSwim();
			playStartingShot();
		}
		else if (mCountDown == -1) {
			mScoreBoardLabel.setString("00.00");
			schedule("updateScoreBoard", 0.05f);
		}
		else {
			unschedule("updateCountDownTimer");
		}
	}

	/**
	 * Empty here; runs every 0.05 s once the race clock starts, and once more at the finish.
	 */
	public void updateScoreBoard(float dt) {

	}

	public void stopChronometer() {
		unschedule("updateScoreBoard");
	}

	public void startToSwim() {

		// The dive plays first, with the splash sound at 0.3 s and swimming at 0.6 s. Velocity
		// starts at three quarters of INITIAL_VELOCITY, which is 112.5 if getValue returns its
		// input.
		mGameState = GameState.GameStateDipping;
		mSpritesGroup.showSprite(CharacterAnimationDipping).setSpeed(getSpeedForCharacter());
		schedule("playDippingSong", 0.3f, 1);
		schedule("startAnimationToSwimming", 0.6f, 1);
		mVelocity = mUtils.getValue(INITIAL_VELOCITY) * 0.75f;
		enableUserInteraction(true);

		schedule("updateGamePlay");
	}

	/**
	 * Timer form of playDippingSong(), because scheduled callbacks take the float argument.
	 */
	public void playDippingSong(float dt) {
		playDippingSong();
	}

	public void decreaseVelocity(float dt) {
		// Drag of one increment per tick, floored at 0; at about three ticks a second, a step of
		// 15 removes about 45 px/s each second.
		if (mAutoDecreaseVelocity) {
			mVelocity -= mVelocityIncrement;
		}
		if (mVelocity < 0) {
			mVelocity = 0;
		}
	}

	// **************************************************************
	// *************************** SOUNDS ***************************
	// **************************************************************

	@Override
	public int getBgMusicId() {
		return R.raw.music_game_2;
	}

	@Override
	public void preloadSounds(SoundEngine soundEngine) {
		super.preloadSounds(soundEngine);
		// The -1 check lets an override of getBgMusicId report that there is no music.
		if (getBgMusicId() != -1) {
			SoundEngine.sharedEngine().preloadSound(CCDirector.theApp, getBgMusicId());
		}
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.countdown);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.start);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_high);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_low);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.swimming);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.swim_diping);
	}

	@Override
	public void unloadSounds(SoundEngine soundEngine) {
		super.unloadSounds(soundEngine);
		// Releases the same effects that preloadSounds loaded.
		soundEngine.releaseSound(R.raw.countdown);
		soundEngine.releaseSound(R.raw.start);
		soundEngine.releaseSound(R.raw.supporters_high);
		soundEngine.releaseSound(R.raw.supporters_low);
		soundEngine.releaseSound(R.raw.swimming);
		soundEngine.releaseSound(R.raw.swim_diping);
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

	/**
	 * Plays once now, then repeats every 3.5 s until stopAudienceSound.
	 */
	public void playAudienceSound() {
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

	public void playDippingSong() {
		super.playSoundEffect(R.raw.swim_diping);
	}

	/**
	 * Plays once now, then repeats every 5 s until stopSwimmingSound.
	 */
	public void playSwimmingSound() {
		updateSwimmingSound(0);
		schedule("updateSwimmingSound", 5f);
	}

	public void stopSwimmingSound() {
		super.stopSoundEffect(R.raw.swimming);
		unschedule("updateSwimmingSound");
	}

	public void updateSwimmingSound(float dt) {
		super.playSoundEffect(R.raw.swimming);
	}

	@Override
	public void startBgMusic() {
		super.startBgMusic();

	}

	@Override
	public void stopBgMusic() {
		super.stopBgMusic();
		// The crowd and swimming loops run on timers, so stopping the music unschedules them as
		// well.
		stopAudienceSound();
		stopSwimmingSound();
	}

	@Override
	public void pauseSounds(boolean stop) {
		super.pauseSounds(stop);

		// true stops both loops; false restarts both straight away.
		if (stop) {
			stopAudienceSound();
			stopSwimmingSound();
		}
		else {
			playAudienceSound();
			playSwimmingSound();
		}
	}

	@Override
	public void onPressed(Button button) {
		super.onPressed(button);
		if (button == mButtonSwim1 || button == mButtonSwim2) {

			alternateTabButtons(button);

			// A tap from a standstill adds seven increments (105 if the increment is 15);
			// otherwise it adds one.
			if (mVelocity == 0f) {
				mVelocity += 7 * mVelocityIncrement;
			}
			else {
				mVelocity += mVelocityIncrement;
			}
		}

	}

	@Override
	public void onRelease(Button button) {
		super.onRelease(button);
	}

}
