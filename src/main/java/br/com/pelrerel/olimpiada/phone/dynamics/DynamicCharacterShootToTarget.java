/*
 * Runs an archery round in which device orientation scrolls this layer over a background larger
 * than the window, while the aim and shoot button stay fixed at screen positions. prepareScreen
 * builds the sprites in a dependent order, and startGame shows the character and opens a
 * preparation delay. restoreArrowsBoard then switches mGameState to targeting. Pressing the button
 * calls fire, which places an arrow at the point of aim and schedules a per-frame shrink that ends
 * in finishFire. finishFire adds the score and either starts the next delay or, when
 * mShootsRemaining reaches zero, pans to the score board through finishGame.
 */
package br.com.pelrerel.olimpiada.phone.dynamics;

import android.util.FloatMath;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.utils.OrientationManager;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Dynamic where the character shoots arrows at a target, aiming by moving the device
 *
 */
public class DynamicCharacterShootToTarget extends BaseDynamic {

    /**
     * Background sprite; its bounding box sets how far moveScreen lets the layer scroll and where
     * the target is centred.
     */
    protected CCSprite mBg;
    protected Button mButtonShoot;
    protected OrientationManager mOrientationManager;
    /**
     * Last yaw and roll read by updateMotion; each tick scrolls by the difference from these, and
     * the first tick's delta is the whole reading, clamped by moveScreen.
     */
    protected float mPrevYaw;
    protected float mPrevRoll;

    /**
     * While this sprite is visible, moveScreen ignores every non-forced move, so sensor motion has
     * no effect during the opening animation.
     */
    protected SpriteAnimated mCharacterPreparing;

    protected Random mRandom;
    /**
     * One sprite per arrow, indexed by getCurrentArrowIndex; sprites are only added to the layer
     * when fired.
     */
    protected List<CCSprite> mArrows;
    protected CCSprite mCurrentArrow;
    protected CCSprite mAim;
    protected CCSprite mTarget;
    protected CCSprite mBoard;
    protected CCLabel mScoreBoardLabel;
    protected CCLabel mArrowsLabel;
    /**
     * Running total of getObtainedScore over all shots; copied to mFinalScore by finishGame.
     */
    protected int mScore;

    /**
     * mShootsRemaining counts down from mNumArrows; mProjectileVelocity is the scale subtracted
     * from the flying arrow on each scheduled call.
     */
    protected int mNumArrows;
    protected int mShootsRemaining;
    protected float mProjectileVelocity;
    /**
     * Gates input: fire requires GameStateTargeting, and non-forced scrolling requires targeting
     * or preparing.
     */
    protected GameState mGameState;

    // CONSTANTS
    public static final int MAX_SCORE = 150;
    /**
     * A hitting arrow stops shrinking at this scale and stays on the target; a missed arrow keeps
     * shrinking to zero.
     */
    public static final float MIN_SCALE = 0.25f;

    // ZORDER
    public static final int ORDER_CHARACTER = 50;
    /**
     * Also used as the z-order of both board labels.
     */
    public static final int ORDER_BACKGROUND = 10;

    // Vars for initialize...
    protected String mFileNameForBg;
    /**
     * Asset names read by the init methods, so they need values before prepareScreen runs.
     */
    protected String mFileNameForArrow;
    protected String mFileNameForTarget;
    protected String mFileNameForBoard;
    protected String mFileNameForAim;

    /**
     * Protected constructor for base class
     */
    protected DynamicCharacterShootToTarget() {
        super();
    }

    /**
     * Order matters: the target is centred on mBg, the board is placed from the target, the arrows
     * label sits on the board, and the aim uses the layer position.
     */
    public void prepareScreen() {
        initMotionManager();
        initCharacter();
        initScenario();
        initButtons();
        initArrows();
        initTarget();
        initBoard();
        initAim();
        // The score label starts as "000", the same three-digit zero-padded format used by
        // updateScoreBoard.
        initScoreBoardLabel(String.format("%03d", 0), mUtils.getValue(75f), ccColor3B.ccc3(255, 255, 0));
        initArrowsBoardLabel(String.format("%d", 0), mUtils.getValue(75f), ccColor3B.ccc3(255, 255, 0));
        initGameParams();
    }

    /**
     * Initialize several game params like number of shots remaining
     */
    public void initGameParams() {
        // Shots remaining
        mShootsRemaining = mNumArrows;
    }

    public void initCharacter() {
        // The animation is created here but only added to the layer by startCharacter.
        mCharacterPreparing = SpriteAnimated.sprite(mUtils.getAsset("character/characterPreparingToShotArrow"), 21, 6, true);
        mCharacterPreparing.setPosition(CGPoint.make(mUtils.getValue(25f), -mUtils.getValue(75f)));
        mCharacterPreparing.setAnchorPoint(CGPoint.zero());
    }

    /**
     * Load the background
     */
    public void initScenario() {
        // Load background
        mBg = CCSprite.sprite(mFileNameForBg);

        // Calculate coordinates to center
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // Centres the background on the window while the layer is still at its origin.
        mBg.setPosition(CGPoint.make(winSize.width / 2f, winSize.height / 2f));

        addChild(mBg);
    }

    public void initScoreBoardLabel(String text, float size, ccColor3B color) {
        // Replace any previous score label
        if (mScoreBoardLabel != null) {
            removeChild(mScoreBoardLabel, true);
        }

        mScoreBoardLabel = CCLabel.makeLabel(text, "scoreboard_font.ttf", size);
        mScoreBoardLabel.setColor(color);
        mScoreBoardLabel.setAnchorPoint(CGPoint.make(.5f, .5f));
        // Subtracting the layer's x keeps the label at window centre in layer coordinates; its y
        // lies above the top of the window, which is why moveToScoreBoard pans up to reveal it.
        mScoreBoardLabel
                .setPosition(CGPoint.make(
                        CCDirector.sharedDirector().winSize().width / 2 - getPosition().x,
                        CCDirector.sharedDirector().winSize().height
                                - 35f + mUtils.getValue(85f)));

        addChild(mScoreBoardLabel, ORDER_BACKGROUND);
    }

    public void initArrowsBoardLabel(String text, float size, ccColor3B color) {
        // Replace any previous arrows label
        if (mArrowsLabel != null) {
            removeChild(mArrowsLabel, true);
        }

        mArrowsLabel = CCLabel.makeLabel(text, "scoreboard_font.ttf", size);
        mArrowsLabel.setColor(color);
        mArrowsLabel.setAnchorPoint(CGPoint.make(.5f, .5f));
        // Reads mBoard, so initBoard must already have run.
        mArrowsLabel
                .setPosition(mBoard.getPosition());

        addChild(mArrowsLabel, ORDER_BACKGROUND);
    }

    public void initButtons() {
        mButtonShoot = new Button(mUtils.getAsset("buttons/buttonAction"), this, false);
        mButtonShoot.setListener(this);
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // Bottom centre of the window, raised by a third of the button's own width.
        mButtonShoot.setPosition(CGPoint.ccp(
                winSize.width / 2f,
                mButtonShoot.getBoundingBox().size.width / 3f));
        // The button is also registered in mObjsToKeepPosition, so moveToPoint shifts it against
        // each scroll.
        addChild(mButtonShoot, ORDER_MENU); // Buttons have the highest draw order on the screen

        // Add the shoot button to the list of objects that have to keep fixed position
        mObjsToKeepPosition.add(mButtonShoot);
    }

    public void initTarget() {
        mTarget = CCSprite.sprite(mFileNameForTarget);
        // Target is centred on the background's bounding box, not on the window.
        mTarget.setPosition(mBg.getBoundingBox().origin.x + mBg.getBoundingBox().size.width / 2f,
                mBg.getBoundingBox().origin.y + mBg.getBoundingBox().size.height / 2f);

        addChild(mTarget);
    }

    public void initBoard() {
        mBoard = CCSprite.sprite(mFileNameForBoard);
        mBoard.setAnchorPoint(CGPoint.make(.5f, .63f));

        // Board sits to the right of the target's right edge by a third of its own width, level
        // with the target's centre.
        mBoard.setPosition(
                mTarget.getBoundingBox().origin.x + mTarget.getBoundingBox().size.width + mBoard.getBoundingBox().size.width / 3f,
                mTarget.getPosition().y);

        addChild(mBoard);
    }

    public void initArrows() {
        // Creates mNumArrows sprites up front; with zero arrows the list is empty and fire never
        // runs past its guard.
        mArrows = new ArrayList<CCSprite>(mNumArrows);
        for (int i = 0; i < mNumArrows; i++) {
            mArrows.add(CCSprite.sprite(mFileNameForArrow));
        }
    }

    public void initAim() {
        mAim = CCSprite.sprite(mFileNameForAim);
        // Placed at the window centre in layer coordinates and registered as fixed, so it marks
        // where fire will land.
        mAim.setPosition(pointOfAim());

        addChild(mAim, 100);

        // Keep the same position of the aim
        mObjsToKeepPosition.add(mAim);
    }

    public void initMotionManager() {
        mOrientationManager = OrientationManager.getInstance();
        mOrientationManager.registerListeners(OrientationManager.SensorType.MagneticFieldAndAccelerometer);
        // Polls the sensors at an interval of one over the scaled value of 50 seconds.
        schedule("updateMotion", 1f / mUtils.getValue(50f));
    }

    public void moveToPoint(float x, float y) {
        moveToPoint(CGPoint.make(x, y));
    }

    /**
     * Moves the layer and shifts each registered node by the opposite amount so it keeps its
     * screen position. Example: layer moves from (0,0) to (10,-5), giving inc (-10,5); a node at
     * (240,40) becomes (230,45), and its screen point, layer plus local, stays (240,40).
     */
    public void moveToPoint(CGPoint position) {
        // Define how much will move
        float incX = getPosition().x - position.x;
        float incY = getPosition().y - position.y;

        // Update the position of the screen
        setPosition(position);

        // Update the position of other components if necessary
        for (CCNode node : mObjsToKeepPosition) {
            node.setPosition(CGPoint.make(node.getPosition().x + incX, node.getPosition().y + incY));
        }
    }

    /**
     * Move screen. If force parameter is true, ignore verification from game state
     */
    public void moveScreen(float x, float y, boolean force) {
        // Only move screen if there is not execution restriction
        if (force || ((!mCharacterPreparing.getVisible()) && (mGameState == GameState.GameStateTargeting || mGameState == GameState.GameStatePreparing))) {
            CGSize winSize = CCDirector.sharedDirector().winSize();
            CGSize bgSize = mBg.getBoundingBox().size;

            // Check for boundaries - stick in the border if ultrapass it
            if (position_.x + x > (bgSize.width - winSize.width) / 2f) {
                x = (bgSize.width - winSize.width) / 2f - position_.x;
            }
            if (position_.x + x < -(bgSize.width - winSize.width) / 2f) {
                x = -(bgSize.width - winSize.width) / 2f - position_.x;
            }
            if (position_.y + y > (bgSize.height - winSize.height) / 2f) {
                y = (bgSize.height - winSize.height) / 2f - position_.y;
            }
            if (position_.y + y < -(bgSize.height - winSize.height) / 2f) {
                y = -(bgSize.height - winSize.height) / 2f - position_.y;
            }

            // Move screen
            moveToPoint(position_.x + x, position_.y + y);
        }
    }

    public void moveScreen(CGPoint position, boolean force) {
        moveScreen(position.x, position.y, force);
    }

    /**
     * Update position of the screen relative to the motion
     *
     * @param dt delta time
     */
    public void updateMotion(float dt) {
        // Extract values from sensor - roll and yaw...
        float roll = mOrientationManager.getRoll(OrientationManager.SensorType.MagneticFieldAndAccelerometer);
        // Horizontal scroll input combines azimuth and pitch, and vertical input uses roll.
        float yaw = mOrientationManager.getAzimuth(OrientationManager.SensorType.MagneticFieldAndAccelerometer)
                + mOrientationManager.getPitch(OrientationManager.SensorType.MagneticFieldAndAccelerometer);

        // Move the screen relative to the camera motion
        moveScreen(yaw - mPrevYaw, roll - mPrevRoll, false);

        // Backup old values
        mPrevRoll = roll;
        mPrevYaw = yaw;
    }

    public CGPoint pointOfAim() {
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // Converts the window centre to layer coordinates by subtracting the layer position.
        // Example: window 800x480 with the layer at (100,-50) gives (300,290).
        return CGPoint.make(winSize.width / 2f - position_.x, winSize.height / 2f - position_.y);
    }

    public int getCurrentArrowIndex() {
        // Before fire decrements mShootsRemaining this is the index of the arrow about to fly;
        // afterwards it is the number already shot.
        return mNumArrows - mShootsRemaining;
    }

    /**
     * On fire...
     */
    public void fire() {
        PinutsLog.d(this, "FIRE -> POSITION: " + pointOfAim().toString());

        // Presses outside targeting, or with no arrows left, only log.
        if (mShootsRemaining > 0 && mGameState == GameState.GameStateTargeting) {
            // Update game state
            mGameState = GameState.GameStateProjectileFlying;

            // Initialize current arrow and draw it
            mCurrentArrow = mArrows.get(getCurrentArrowIndex());
            mCurrentArrow.setAnchorPoint(CGPoint.make(.5f, 1f));
            mCurrentArrow.setPosition(pointOfAim());
            addChild(mCurrentArrow);

            // Play arrow shot sound
            playArrowShotSound();

            // Schedule new position according if arrow hits target or not
            if (arrowHitsTargetBoard() || arrowHitsArrowsBoard()) {
                schedule("updateArrowPositionHitsTarget");
            } else {
                schedule("updateArrowPositionLosesTarget");
            }

            // Reduce shots remaining
            mShootsRemaining--;

            // Stride after shot in a random direction
            strideAfterShot(mUtils.getValue(50f), (float) Math.toRadians(mRandom.nextInt(360)));
        }
    }

    public boolean arrowHitsTargetBoard() {
        // The padding shrinks the target rectangle on every side; left and bottom edges count as
        // hits, right and top edges do not.
        float padding = mUtils.getValue(25f); // Take some space
        CGPoint arrowPosition = mCurrentArrow.getPosition();
        CGRect targetRect = mTarget.getBoundingBox();
        return arrowPosition.x >= CGRect.minX(targetRect) + padding &&
                arrowPosition.y >= CGRect.minY(targetRect) + padding &&
                arrowPosition.x < CGRect.maxX(targetRect) - padding &&
                arrowPosition.y < CGRect.maxY(targetRect) - padding;
    }

    public boolean arrowHitsArrowsBoard() {
        // Always false here, so only arrowHitsTargetBoard decides which update is scheduled.
        return false;
    }

    /**
     * Calculate distance to the center of the target
     *
     * @return distance to center, or -1 if outside the target radius
     */
    public float getDistanceFromCenterOfTarget() {
        // Calculate radius deleting a padding
        float padding = mUtils.getValue(50f);
        // Radius is the average of the half-width and half-height minus padding. Example: a
        // 400x400 target with padding 50 gives 150.
        float radius = ((mTarget.getBoundingBox().size.width + mTarget.getBoundingBox().size.height) / 4f) - padding;

        // Get positions
        CGPoint targetPosition = mTarget.getPosition();
        CGPoint arrowPosition = mCurrentArrow.getPosition();

        // Verify the distance
        float distance = CGPoint.ccpDistance(arrowPosition, targetPosition);

        // Returns -1 as the outside marker, which getObtainedScore turns into zero.
        return distance <= radius ? distance : -1;
    }

    public int getObtainedScore(float distance) {
        // Calculate radius deleting a padding
        float padding = mUtils.getValue(50f);
        float radius = ((mTarget.getBoundingBox().size.width + mTarget.getBoundingBox().size.height) / 4f) - padding;

        // Determine the obtained score according the position
        return distance >= 0 ? (int) (((radius - distance) / radius) * MAX_SCORE) : 0;
    }

    public void updateArrowPositionHitsTarget(float dt) {
        // The shrink amount is fixed per call and ignores dt, so flight time depends on how often
        // the update runs.
        float newScale = mCurrentArrow.getScale() - mProjectileVelocity;
        if (newScale >= MIN_SCALE) {
            mCurrentArrow.setScale(newScale);
        } else {
            unschedule("updateArrowPositionHitsTarget");

            // Finish firing
            finishFire(true);
        }
    }

    public void updateArrowPositionLosesTarget(float dt) {
        float newScale = mCurrentArrow.getScale() - mProjectileVelocity;
        // A missed arrow shrinks to zero and is then removed from the layer before scoring.
        if (newScale >= 0) {
            mCurrentArrow.setScale(newScale);
        } else {
            unschedule("updateArrowPositionLosesTarget");
            removeChild(mCurrentArrow, true);

            // Finish firing
            finishFire(false);
        }
    }

    public void finishFire(boolean hits) {
        // Stop blink animation of the score board
        unschedule("blinkScoreBoard");
        unschedule("restoreScoreBoard");

        float distance = getDistanceFromCenterOfTarget();
        float obtainedScore = getObtainedScore(distance);
        PinutsLog.d(this, "FINISH FIRE -> DIST: " + distance + " | SCORE: " + obtainedScore);

        // Update score and boards
        mScore += obtainedScore;
        updateScoreBoard();
        updateArrowsBoard();

        // On a miss the score label turns red, shows "ERROU!", blinks every 0.25 s and is restored
        // to the score after 2.5 s.
        if (!hits) {
            mScoreBoardLabel.setColor(ccColor3B.ccc3(255, 0, 0));
            mScoreBoardLabel.setString("ERROU!");
            schedule("blinkScoreBoard", .25f);
            schedule("restoreScoreBoard", 2.5f, 1);
        } else {
            playArrowHittingTargetSound();
            playSoundForCelebrating();
        }

        // Verify if there are new shoots to shot...
        if (mShootsRemaining > 0) {
            // The 2.5 s delay matches the score board restore time for a miss.
            delayForNextShot(2.5f);
        } else {
            finishGame(3f);
        }
    }

    public void delayForNextShot(float delay) {
        // The preparing state blocks fire but still allows scrolling; restoreArrowsBoard ends it
        // once delay has passed.
        mGameState = GameState.GameStatePreparing;
        mButtonShoot.setVisible(false);
        mButtonShoot.setIsTouchEnabled(false);

        schedule("playBowStretchingSound", delay / 2.0f, 1);
        // The arrows label blinks at a tenth of the delay, 0.25 s for 2.5 s, until
        // restoreArrowsBoard stops it.
        schedule("blinkArrowsBoard", delay / 10.0f);
        schedule("restoreArrowsBoard", delay, 1);
    }

    public void strideAfterShot(float amount, float angle) {
        // Converts the polar stride to x and y offsets; force is needed because the state is
        // already ProjectileFlying.
        CGPoint point = CGPoint.make(FloatMath.cos(angle) * amount, FloatMath.sin(angle) * amount);
        PinutsLog.d(this, "STRIDE: " + point.toString() + " | DISTANCE: " + CGPoint.ccpDistance(CGPoint.zero(), point));

        moveScreen(point, true);
    }

    public void finishGame(float delay) {
        // Celebrating blocks both fire and sensor scrolling for the rest of the round.
        mGameState = GameState.GameStateCelebrating;
        mFinalScore = mScore;

        // Pans to the board at half the delay and leaves for the score screen at the full delay.
        schedule("moveToScoreBoard", delay / 2f, 1);
        schedule("goToScoreScreen", delay, 1);
    }

    /**
     * Show score board moving the screen
     */
    public void moveToScoreBoard(float dt) {
        // Restore score board
        restoreScoreBoard(0f);

        // Blink score board
        schedule("blinkScoreBoard", .25f);

        // Hide aim and the button
        mAim.setVisible(false);
        mButtonShoot.setVisible(false);
        mButtonShoot.setIsTouchEnabled(false);

        // Calculate point for center
        CGPoint dest = getScoreBoardPosition();

        // Calculate number of loops;
        final int NUM_OF_LOOPS = 25;

        // Calculate the increments
        final float xFactor = (dest.x - getPosition().x) / NUM_OF_LOOPS;
        final float yFactor = (dest.y - getPosition().y) / NUM_OF_LOOPS;

        schedule(new UpdateCallback() {

            @Override
            public void update(float d) {
                moveToPoint(getPosition().x + xFactor, getPosition().y + yFactor);
            }
        }, .025f, NUM_OF_LOOPS);
    }

    /**
     * Get the score board position
     *
     * @return screen position for score board
     */
    public CGPoint getScoreBoardPosition() {
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // The inverse of pointOfAim: the layer position at which the score label lands on the
        // window centre.
        return CGPoint.make(winSize.width / 2f - mScoreBoardLabel.getPosition().x, winSize.height / 2f - mScoreBoardLabel.getPosition().y);
    }

    public void updateScoreBoard() {
        mScoreBoardLabel.setVisible(true);
        mScoreBoardLabel.setColor(ccColor3B.ccc3(255, 255, 0));
        // Zero-padded to three digits, so a score of 42 shows as "042".
        mScoreBoardLabel.setString(String.format("%03d", mScore));
    }

    public void updateArrowsBoard() {
        mArrowsLabel.setVisible(true);
        mArrowsLabel.setColor(ccColor3B.ccc3(255, 255, 0));
        // Shows shots fired, not shots remaining.
        mArrowsLabel.setString(String.format("%d", mNumArrows - mShootsRemaining));
    }

    public void blinkScoreBoard(float dt) {
        // Each scheduled tick flips visibility, producing the blink.
        mScoreBoardLabel.setVisible(!mScoreBoardLabel.getVisible());
    }

    public void restoreScoreBoard(float dt) {
        // Stopping the blink and then updating always leaves the label visible and yellow.
        unschedule("blinkScoreBoard");

        // Update score board label
        updateScoreBoard();
    }

    public void blinkArrowsBoard(float dt) {
        mArrowsLabel.setVisible(!mArrowsLabel.getVisible());
    }

    public void restoreArrowsBoard(float dt) {
        unschedule("blinkArrowsBoard");

        // Update arrows board label
        updateArrowsBoard();

        // End of preparation: firing is allowed again and the button returns.
        mGameState = GameState.GameStateTargeting;
        mButtonShoot.setVisible(true);
        mButtonShoot.setIsTouchEnabled(true);
    }

    /**
     * @param dt time in seconds that this method was called last
     */
    public void startCharacter(float dt) {
        // Added at ORDER_CHARACTER so it draws above the background; hideCharacter is scheduled
        // for two seconds later.
        mCharacterPreparing.setVisible(true);
        mCharacterPreparing.setSpeed(1f);
        addChild(mCharacterPreparing, ORDER_CHARACTER);

        // Schedule update method
        schedule("hideCharacter", 2f, 1);
    }

    public void hideCharacter(float dt) {
        mCharacterPreparing.setVisible(false);

        // Stop the animation
        mCharacterPreparing.setSpeed(0f);
        // Removed and cleaned up, after which moveScreen's visibility check no longer blocks
        // sensor scrolling.
        removeChild(mCharacterPreparing, true);

        // Release object
        mCharacterPreparing.cleanup();
    }

    public void playBowStretchingSound(float dt) {
        playBowStretchingSound();
    }

    @Override
    public void unloadScreen() {
        super.unloadScreen();
        // Purges the director's cached data after the base unload.
        CCDirector.sharedDirector().purgeCachedData();
    }

    @Override
    public void startGame() {
        // Start background music
        startBgMusic();

        // Start character
        startCharacter(0f);

        // Start next shot delay
        delayForNextShot(2.5f);

        // Play audience sound
        playAudienceSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button reappears even outside targeting, but fire still checks mGameState.
        mButtonShoot.setVisible(true);
        mButtonShoot.setIsTouchEnabled(true);
        mAim.setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mButtonShoot.setVisible(false);
        mButtonShoot.setIsTouchEnabled(false);
        mAim.setVisible(false);
    }

    @Override
    public int getBgMusicId() {
        // Background music resource returned to the base class.
        return R.raw.music_game_2;
    }

    @Override
    public void preloadSounds(SoundEngine soundEngine) {
        super.preloadSounds(soundEngine);

        // Preload music
        if (getBgMusicId() != -1) {
            SoundEngine.sharedEngine().preloadSound(CCDirector.theApp, getBgMusicId());
        }

        // Preload effects
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_high);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_low);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.bow_stretching);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.arrow_launching);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.arrow_hitting);
    }

    @Override
    public void unloadSounds(SoundEngine soundEngine) {
        super.unloadSounds(soundEngine);

        // Unload audience sounds
        soundEngine.releaseSound(R.raw.supporters_high);
        soundEngine.releaseSound(R.raw.supporters_low);
        // Unload shoot sounds
        soundEngine.releaseSound(R.raw.bow_stretching);
        soundEngine.releaseSound(R.raw.arrow_launching);
        // Unload sound for arrow hitting target
        soundEngine.releaseSound(R.raw.arrow_hitting);
    }

    public void playBowStretchingSound() {
        super.playSoundEffect(R.raw.bow_stretching);
    }

    public void playArrowShotSound() {
        super.playSoundEffect(R.raw.arrow_launching);
    }

    public void playArrowHittingTargetSound() {
        super.playSoundEffect(R.raw.arrow_hitting);
    }

    public void playSoundForCelebrating() {
        super.playSoundEffect(R.raw.supporters_high);
    }

    public void playAudienceSound() {
        // Plays the crowd loop once now and then every 3.5 s until stopAudienceSound unschedules
        // it.
        updateAudienceSound(0);
        schedule("updateAudienceSound", 3.5f);
    }

    public void stopAudienceSound() {
        // Stop the audience effect and its repetition
        super.stopSoundEffect(R.raw.supporters_low);
        unschedule("updateAudienceSound");
    }

    public void updateAudienceSound(float dt) {
        super.playSoundEffect(R.raw.supporters_low);
    }

    @Override
    public void startBgMusic() {
        // Call super method
        super.startBgMusic();
    }

    @Override
    public void stopBgMusic() {
        // Call super method
        super.stopBgMusic();

        // Stop audience sound
        stopAudienceSound();
    }

    @Override
    public void pauseSounds(boolean pause) {
        super.pauseSounds(pause);

        // Call pause method of audience sound
        if (pause) {
            // Pausing stops the crowd loop and resuming restarts it with an immediate play.
            stopAudienceSound();
        } else {
            playAudienceSound();
        }
    }

    @Override
    public void onPressed(Button button) {
        super.onPressed(button);

        // Only the shoot button fires; other buttons get just the base handling.
        if (button == mButtonShoot) {
            fire();
        }
    }

    @Override
    public void onRelease(Button button) {
        super.onRelease(button);
    }

}
