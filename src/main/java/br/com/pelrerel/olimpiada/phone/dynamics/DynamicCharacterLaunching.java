/*
 * Base for an event in which the character runs, throws an object and lands it. The layer scrolls
 * horizontally while chosen nodes stay fixed on screen. prepareScreen builds the scene, and
 * startGame starts a countdown driven by scheduled selectors. When the countdown ends the
 * character starts running and the two tap buttons add speed, which a 1/3 s timer drains again.
 * The launch button is pressed twice: once to turn the run speed into a clamped projectile speed,
 * and once to fix the angle from the radial bar. Subclasses then feed the resulting velocities to
 * launchProjectileWithVelocity, which flies a ballistic arc until the floor, and the result shows
 * before the score screen is scheduled.
 */
package br.com.pelrerel.olimpiada.phone.dynamics;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.InfiniteBackground;
import br.com.pelrerel.olimpiada.phone.nodes.RadialBar;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.nodes.SpritesGroup;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;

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

/**
 * Subclasses supply the six character animations, the track, the start position, the start
 * animation length and the projectile sprites, and they must set mFileNameForBg before
 * prepareScreen runs. Each scheduled method is named by string, so renaming any of them breaks its
 * schedule and unschedule calls silently.
 */
public abstract class DynamicCharacterLaunching extends BaseDynamic implements Button.ButtonListener
{
    
    /**
     * Stored unscaled and passed through mUtils.getValue where used, so it serves as the run speed
     * and as the unit for the angle-bar timing.
     */
    public static final float INITIAL_VELOCITY                  = 150.0f;
    /**
     * The scaled copy mVelocityIncrement is used by taps and decreaseVelocity, while
     * reduceVelocity subtracts this raw value once per frame.
     */
    public static final float VELOCITY_INCREMENT                = 15.0f;
    /**
     * Caps the animation playback speed from getSpeedForCharacter and also divides the angle-bar
     * speed factor.
     */
    public static final float MAX_SPEED                         = 1.5f;
    /**
     * Downward acceleration in the same scaled units as the projectile velocities, used in the
     * flight equation and its vertical velocity.
     */
    public float Gravity                                        = mUtils.getValue(100.0f);
    /**
     * Projectile speed bounds, scaled by getValue in configProjectile; the lower bound keeps the
     * angle-bar fill time finite.
     */
    public static final float MIN_PROJECTILE_VELOCITY           = 100.0f;
    public static final float MAX_PROJECTILE_VELOCITY           = 500.0f;
    /**
     * Angle bounds in degrees, not scaled, applied to the radial bar angle in launchProjectile.
     */
    public static final float MIN_PROJECTILE_ANGLE              = 4.0f;
    public static final float MAX_PROJECTILE_ANGLE              = 80.0f;
    /**
     * Countdown start; updateCountDownTimer goes 3, 2, 1, start word, "00.00" and then stops.
     */
    public static final int COUNT_DOWN                          = 3;
    /**
     * Keys into mSpritesGroup; getSpeedForCharacter checks which key is showing to choose the
     * playback speed.
     */
    protected static final String CharacterAnimationStarting           = "character_starting";
    protected static final String CharacterAnimationPreparing          = "character_preparing";
    protected static final String CharacterAnimationWaitingLaunchConfig= "character_config";
    protected static final String CharacterAnimationLaunching          = "character_launching";
    protected static final String CharacterAnimationLaunched           = "character_launched";
    protected static final String CharacterAnimationStopped            = "character_stopped";
    /**
     * z-orders: the scoreboard uses the background order and each character sprite uses the
     * character order, with the projectile one above.
     */
    public static final int ORDER_BACKGROUND = 10;
    public static final int ORDER_CHARACTER = 50;
    /**
     * Passed to every Button constructor; alternateTabButtons is the hook for switching between
     * the two tap buttons.
     */
    public static final boolean ALTERNATE_BUTTONS = false;
    
    /**
     * mLastButtonClicked ends up equal to mButtonPrepare2 after initTapButtons, because of the
     * chained assignments there.
     */
    protected Button mButtonPrepare1, mButtonPrepare2, mButtonLaunch, mLastButtonClicked;
    /**
     * Run speed in scaled units per second; updatePositions turns it into scroll distance and
     * getSpeedForCharacter into animation speed.
     */
    protected float mVelocity;
    protected float mProjectileVelocity;
    protected float mVelocityIncrement;
    protected int mCountDown;
    protected CGPoint mCharacterInitialPosition;
    protected float mTrackLengthInPixels;
    protected SpritesGroup mSpritesGroup;
    protected String mFileNameForBg;
    protected List<InfiniteBackground> mInfiniteBgs;
    /**
     * Created once in prepareScreen and changed in place with set() at launch, so they must exist
     * before launchProjectileWithVelocity.
     */
    protected CGPoint mProjectileInitialPosition;
    protected CGPoint mProjectileInitialVelocity;
    protected CCSprite mProjectile, mProjectileShadow;
    protected float mProjectileAngle;
    /**
     * Seconds since launch, summed from frame deltas; it is the t in the flight equation.
     */
    protected float mFlyingClock;
    /**
     * Layers whose touch handling is switched on and off together by enableUserInteraction.
     */
    protected List<CCLayer> mObjsToChangeUserInteration;
    /**
     * Last value given to enableUserInteraction; onResume uses it to restore touch on the tap
     * buttons.
     */
    protected boolean mUserInteractionEnabled;
    protected RadialBar mRadialBar;
    protected CCLabel mScoreBoardLabel;
    protected float mFloorLevel;
    protected boolean mAutoDecreaseVelocity;
    /**
     * Nodes moved by tag percent of each scroll step; characterSprite adds every animation with
     * tag 100.
     */
    protected List<CCSprite> mParaxableObjs;
    protected List<CCSprite> mFlashs;
    protected BaseDynamic.GameState mGameState;

    /**
     * mUtils.getValue scales the tap increment once here, so later taps and decay use the scaled
     * step.
     */
    protected DynamicCharacterLaunching()
    {
        super();
        mObjsToChangeUserInteration = new ArrayList<CCLayer>();
        mParaxableObjs = new ArrayList<CCSprite>();
        mVelocityIncrement = mUtils.getValue(VELOCITY_INCREMENT);
    }

    /**
     * Order matters: initScenario sets mCharacterInitialPosition, which initCharacter's sprites
     * read through characterSprite, and initFloorLevel reads it as well.
     */
    public void prepareScreen()
    {
        initScenario();
        initCharacter();
        initTapButtons();
        initProjectile();
        initAngleConfiguration();
        
        mAutoDecreaseVelocity = true;
        mProjectileInitialPosition = CGPoint.zero();
        mProjectileInitialVelocity = CGPoint.zero();
        mVelocity = 0;
    }

    /**
     * Replacing an old label also removes it from the kept-position list, so the old label is no
     * longer moved by desloc after it is detached.
     */
    public void initScoreBoardLabel(String str, float fontSize)
    {
        if (mScoreBoardLabel != null)
        {
            mObjsToKeepPosition.remove(mScoreBoardLabel);
            removeChild(mScoreBoardLabel, true);
        }
        mScoreBoardLabel = CCLabel.makeLabel(str, "scoreboard_font.ttf", fontSize);
        mScoreBoardLabel.setColor(ccColor3B.ccc3(255, 255, 0));
        mScoreBoardLabel.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
        // Subtracting the layer's x offset centres the label on the window even when the layer has
        // already scrolled; desloc keeps it there after that.
        mScoreBoardLabel.setPosition(CGPoint.make(CCDirector.sharedDirector().winSize().width / 2 - getPosition().x, CCDirector.sharedDirector().winSize().height - 45 - mUtils.getValue(5.0f)));
        mObjsToKeepPosition.add(mScoreBoardLabel);
        addChild(mScoreBoardLabel, ORDER_BACKGROUND);
    }
    
    /**
     * Run once by startGame. It shows "3", plays the beep, starts the one-second countdown tick
     * and starts the speed drain every third of a second.
     */
    public void initCountDownTimer(float dt)
    {
        mCountDown = COUNT_DOWN;
        initScoreBoardLabel("" + mCountDown, mUtils.getValue(40.0f));
        playCountDown();
        
        schedule("updateCountDownTimer", 1.0f);
        // Three calls per second, each taking mVelocityIncrement, so an idle runner loses three
        // increments per second until it reaches zero.
        schedule("decreaseVelocity", 1 / 3.0f);
    }

    public void initAngleConfiguration()
    {
        mRadialBar = new RadialBar(CCSprite.sprite(mUtils.getAsset("radialBarPointer")), CCSprite.sprite(mUtils.getAsset("radialBarFrame")));
        // The bar's own maximum is 90, while launchProjectile clamps the value read back to 4–80
        // degrees.
        mRadialBar.setMaxAngle(90);
    }

    public void initCharacter()
    {
        mSpritesGroup = new SpritesGroup();

        mSpritesGroup.addSprite(CharacterAnimationStarting, getAnimationForCharacterStarting());
        mSpritesGroup.addSprite(CharacterAnimationPreparing, getAnimationForCharacterPreparing());
        mSpritesGroup.addSprite(CharacterAnimationLaunching, getAnimationForCharacterLaunching());
        mSpritesGroup.addSprite(CharacterAnimationWaitingLaunchConfig, getAnimationForCharacterLaunchingConfig());
        mSpritesGroup.addSprite(CharacterAnimationLaunched, getAnimationForCharacterLaunched());
        mSpritesGroup.addSprite(CharacterAnimationStopped, getAnimationForCharacterStoped());
        // Speed 0 holds the starting pose frozen until startAnimationToRun shows it again with a
        // real speed.
        mSpritesGroup.showSprite(CharacterAnimationStarting).setSpeed(0);

        // Runs a zero-length step so the first frame is laid out. mGameState is still null here,
        // so getSpeedForCharacter returns -1 and updateCharacterVelocity leaves the speed alone.
        updateGamePlay(0);
    }

    public abstract SpriteAnimated getAnimationForCharacterStarting();

    public abstract SpriteAnimated getAnimationForCharacterPreparing();

    public abstract SpriteAnimated getAnimationForCharacterLaunching();

    public abstract SpriteAnimated getAnimationForCharacterLaunchingConfig();

    public abstract SpriteAnimated getAnimationForCharacterStoped();

    public abstract SpriteAnimated getAnimationForCharacterLaunched();

    /**
     * The tag 100 makes desloc move the sprite by the full scroll step, which cancels the layer
     * shift, so the character stays at the same screen x while the world scrolls past.
     */
    public SpriteAnimated characterSprite(String file, int frames, int columns, boolean repeatOnce)
    {
        SpriteAnimated characterSprite = SpriteAnimated.sprite(file, frames, columns, repeatOnce);
        characterSprite.setTag(100);
        characterSprite.setPosition(mCharacterInitialPosition);
        addChild(characterSprite, ORDER_CHARACTER);
        mParaxableObjs.add(characterSprite);
        return characterSprite;
    }

    /**
     * Returns -1 when no state has been set yet or when the showing sprite matches none of the
     * checks, such as the config pose. Callers treat a negative result as "leave the speed alone".
     */
    public float getSpeedForCharacter()
    {
        float spd = -1;
        if (mGameState != null)
        {
            if (mSpritesGroup.isShowingSprite(CharacterAnimationStarting))
                spd = 1;
            else if (mSpritesGroup.isShowingSprite(CharacterAnimationPreparing))
            {
                // Proportional to run speed: at twice getValue(200) the ratio is 2, and the cap
                // below returns 1.5.
                spd = mVelocity / mUtils.getValue(200.0f);
            }
            else if (mSpritesGroup.isShowingSprite(CharacterAnimationLaunching))
                spd = 1.25f;
            else if (mSpritesGroup.isShowingSprite(CharacterAnimationLaunched))
                spd = 1.0f;
            else if (mSpritesGroup.isShowingSprite(CharacterAnimationStopped))
                spd = 0.0f;
        }
        return Math.min(spd, MAX_SPEED);
    }

    public void initScenario()
    {
        // The list starts empty here; a subclass's initTrack fills it, and updateBgs scrolls
        // everything in it.
        mInfiniteBgs = new ArrayList<InfiniteBackground>();
        initBg();
        initFlashs();
        initTrack();
        initCharacterPosition();
        initFloorLevel();
    }

    public void initBg()
    {
        CCSprite bg = CCSprite.sprite(mFileNameForBg);
        // Anchored at the top-left and placed at the window's top, so the image hangs down from
        // the top edge; keeping its position makes it a fixed backdrop.
        bg.setAnchorPoint(CGPoint.make(0, 1));
        bg.setPosition(CGPoint.make(0, CCDirector.sharedDirector().winSize().height));
        mObjsToKeepPosition.add(bg);
        addChild(bg);
    }

    public abstract void initTrack();

    public abstract void initCharacterPosition();

    public void initFlashs()
    {
        // The 44 base coordinates are measured from the top of the window; they are scaled by
        // getValue and flipped in the loop below.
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

        // The generator is seeded from the clock and used both to pick one of two flash images and
        // to set the starting visibility.
        Random rand = new Random(System.currentTimeMillis());
        for (CGPoint point : points)
        {
            CCSprite flash = CCSprite.sprite(rand.nextBoolean() ? mUtils.getAsset("flash1") : mUtils.getAsset("flash2"));
            // x is doubled and y is measured down from the window top, plus another 40 down.
            flash.setPosition(CGPoint.make(point.x * 2, CCDirector.sharedDirector().winSize().height - point.y - 40));
            mFlashs.add(flash);
            mObjsToKeepPosition.add(flash);
            addChild(flash);
            flash.setVisible(rand.nextBoolean());
        }
        // The flashes are redrawn every half second for as long as the scene lives.
        schedule("updateFlashes", 0.5f);
    }
    
    public void initFloorLevel()
    {
        // The floor sits getValue(75) below the character's start y, and the raw 10 then raises it
        // a little. Both the projectile's landing and its shadow use this y.
        mFloorLevel = mCharacterInitialPosition.y - mUtils.getValue(75.0f) + 10;
    }
    
    /**
     * Each pass hides all flashes and then lights 8 to 11 random picks. Repeated picks are
     * possible, so fewer than that many may show. The list always holds the 44 sprites from
     * initFlashs, so nextInt never sees zero.
     */
    public void updateFlashes(float dt)
    {
        for (CCSprite flash : mFlashs)
            flash.setVisible(false);
        
        Random rand = new Random(System.currentTimeMillis());
        int numFlashs = rand.nextInt(4) + 8;
        for (int i = 0; i < numFlashs; i++)
        {
            mFlashs.get(rand.nextInt(mFlashs.size())).setVisible(true);
        }
    }

    public void initTapButtons()
    {
        mLastButtonClicked = mButtonPrepare1 = new Button(mUtils.getAsset("buttons/buttonProgress"), this, ALTERNATE_BUTTONS);
        mLastButtonClicked = mButtonPrepare2 = new Button(mUtils.getAsset("buttons/buttonProgress"), this, ALTERNATE_BUTTONS);
        mButtonPrepare1.setTag(1);
        mButtonPrepare2.setTag(1);
        mButtonPrepare1.mAreaSizeRatio = .2f;
        mButtonPrepare2.mAreaSizeRatio = .2f;
        
        CGSize size = CCDirector.sharedDirector().winSize();
        float x, y;
        // Offsets come from the button sizes. For example, two 120×90 buttons give y = 240/6 = 40
        // and x = 180/6 = 30, so the pair sits 30 in from each side edge and 40 up.
        y = (mButtonPrepare1.getBoundingBox().size.width + mButtonPrepare2.getBoundingBox().size.width) / 6.0f;
        x = (mButtonPrepare1.getBoundingBox().size.height + mButtonPrepare2.getBoundingBox().size.height) / 6.0f;
        
        mButtonPrepare1.setPosition(CGPoint.make(x, y));
        mButtonPrepare2.setPosition(CGPoint.make(size.width - x, y));
        addChild(mButtonPrepare1, ORDER_MENU);
        addChild(mButtonPrepare2, ORDER_MENU);
        mObjsToKeepPosition.add(mButtonPrepare1);
        mObjsToKeepPosition.add(mButtonPrepare2);
        mObjsToChangeUserInteration.add(mButtonPrepare1);
        mObjsToChangeUserInteration.add(mButtonPrepare2);

        mButtonLaunch = new Button(mUtils.getAsset("buttons/buttonAction"), this, ALTERNATE_BUTTONS);
        mButtonLaunch.setTag(2);
        mButtonLaunch.mAreaSizeRatio = .2f;
        // The launch button is centred between the two tap buttons on the same baseline.
        mButtonLaunch.setPosition(CGPoint.make(size.width / 2, y));
        addChild(mButtonLaunch, ORDER_MENU);
        mObjsToKeepPosition.add(mButtonLaunch);
        mObjsToChangeUserInteration.add(mButtonLaunch);
        // Touch stays off until startAnimationToPrepare, so taps during the countdown add no
        // speed.
        enableUserInteraction(false);
    }
    
    /**
     * Empty hook called on every tap-button press, before the speed is added.
     */
    public void alternateTabButtons(Button lastButtonClicked)
    {
    }

    /**
     * Only layers in mObjsToChangeUserInteration are changed; the flag is stored so a pause and
     * resume restores the same state.
     */
    public void enableUserInteraction(boolean enable)
    {
        mUserInteractionEnabled = enable;
        for (CCLayer obj : mObjsToChangeUserInteration)
            obj.setIsTouchEnabled(enable);
    }

    @Override
    public void unloadScreen()
    {
        super.unloadScreen();
        // The lists are cleared after the base unload, and the tap buttons stop registering
        // clicks, so no later scheduled call walks stale nodes.
        mObjsToChangeUserInteration.clear();
        mInfiniteBgs.clear();
        mParaxableObjs.clear();
        mFlashs.clear();
        mSpritesGroup.removeAllSprites();
        mButtonPrepare1.stopToRegisterClicks();
        mButtonPrepare2.stopToRegisterClicks();
        CCDirector.sharedDirector().purgeCachedData();
    }

    @Override
    public void startGame()
    {
        startBgMusic();
        // The countdown starts after the delay given by this interval, 1 / getValue(1) seconds.
        schedule("initCountDownTimer", 1.0f / mUtils.getValue(1.0f), 1);
        playAudienceSound();
    }
    
    @Override
    public void onResume()
    {
        // Only the tap buttons get touch back, from the stored flag; all controls and the radial
        // bar are shown again.
        super.onResume();
        mButtonPrepare1.setIsTouchEnabled(mUserInteractionEnabled);
        mButtonPrepare2.setIsTouchEnabled(mUserInteractionEnabled);
        mButtonPrepare1.setVisible(true);
        mButtonPrepare2.setVisible(true);
        mButtonLaunch.setVisible(true);
        mButtonLaunch.setVisible(true);
        mRadialBar.setVisible(true);
    }
    
    @Override
    public void onPause()
    {
        // Touch on the tap buttons is switched off and every control is hidden while paused,
        // whatever state the round is in.
        super.onPause();
        mButtonPrepare1.setIsTouchEnabled(false);
        mButtonPrepare2.setIsTouchEnabled(false);
        mButtonPrepare1.setVisible(false);
        mButtonPrepare2.setVisible(false);
        mButtonLaunch.setVisible(false);
        mButtonLaunch.setVisible(false);
        mRadialBar.setVisible(false);
    }

    /**
     * Runs when the countdown reaches zero. It uses three quarters of the scaled start speed
     * during the start animation, then hands over after getStartAnimationDuration seconds.
     */
    public void startAnimationToRun(float dt)
    {
        mGameState = GameState.GameStatePreparing;
        // Java evaluates showSprite before the argument, so the speed query already sees the
        // Starting sprite and returns 1.
        mSpritesGroup.showSprite(CharacterAnimationStarting).setSpeed(getSpeedForCharacter());
        mVelocity = mUtils.getValue(INITIAL_VELOCITY) * 0.75f;

        schedule("startAnimationToPrepare", getStartAnimationDuration(), 1);
    }

    /**
     * The speed query runs before mVelocity is raised to the full start speed, so the preparing
     * animation first plays at the run-up speed. After that, updateGamePlay runs every frame and
     * touch is enabled.
     */
    public void startAnimationToPrepare(float dt)
    {
        mGameState = GameState.GameStatePreparing;
        mSpritesGroup.showSprite(CharacterAnimationPreparing).setSpeed(getSpeedForCharacter());
        mVelocity = mUtils.getValue(INITIAL_VELOCITY);
        
        enableUserInteraction(true);
        schedule("updateGamePlay");
    }

    /**
     * Per-frame order: scroll, move the backgrounds to the new offset, pick the animation for the
     * current speed, then apply the playback speed.
     */
    public void updateGamePlay(float dt)
    {
        updatePositions(dt);
        updateBgs();
        updateCharacterAnimationIfNeeded();
        updateCharacterVelocity();
    }

    public void updatePositions(float dt)
    {
        // Distance is speed times frame time; for example, 150 units/s over 0.02 s scrolls 3
        // units.
        float desloc = mVelocity * dt;
        desloc(desloc);
    }
    
    /**
     * Shifting the layer left by desloc while moving kept nodes right by the same amount leaves
     * those nodes still on screen. Parallax nodes move by tag/100 of the step: tag 100 stays
     * fixed, and tag 50 drifts back at half the scroll rate.
     */
    public void desloc(float desloc) {
        for (CCNode obj : mObjsToKeepPosition)
        {
            obj.setPosition(obj.getPosition().x + desloc, obj.getPosition().y);
        }

        // parallax: each object moves proportionally to its tag (percent)
        for (CCNode obj : mParaxableObjs)
            obj.setPosition(obj.getPosition().x + (obj.getTag()*desloc/100), obj.getPosition().y);
        
        setPosition(getPosition().x - desloc, getPosition().y);
    }

    public void updateBgs()
    {
        // The negated layer x is how far the world has scrolled, which each background uses to
        // place its tiles.
        for (InfiniteBackground bg : mInfiniteBgs)
            bg.updateBgsWithPosition(-getPosition().x);
    }

    public void updateCharacterAnimationIfNeeded()
    {
        // Only in the preparing state does the run switch between the stopped pose at zero speed
        // and the running pose.
        if (mGameState == GameState.GameStatePreparing)
        {
            if (mVelocity <= mUtils.getValue(0))
                mSpritesGroup.showSprite(CharacterAnimationStopped).setSpeed(getSpeedForCharacter());
            else
                mSpritesGroup.showSprite(CharacterAnimationPreparing).setSpeed(getSpeedForCharacter());
        }
    }

    public void updateCharacterVelocity()
    {
        float spd = getSpeedForCharacter();
        // A -1 from getSpeedForCharacter leaves the current playback speed alone, and equal values
        // are skipped.
        if (spd >= 0 && mSpritesGroup.getCurrentSprite().getSpeed() != spd)
            mSpritesGroup.getCurrentSprite().setSpeed(spd);
    }

    /**
     * Freezes the scoreboard and disables input like showGameResult, but instead of landing it
     * slows the runner each frame through reduceVelocity.
     */
    public void showCharacterSad()
    {
        mGameState = GameState.GameStateCelebrating;
        mFinalScore = getScoreValue();
        updateScoreBoard(0);
        enableUserInteraction(false);
        // The argument only fills the unused dt parameter; blinking starts and then reschedules
        // itself.
        blinkScoreBoard(getScoreValue());
        stopScoreBoard();
        
        schedule("reduceVelocity");
    }

    /**
     * First launch-button press. It hides and disables the tap buttons so the speed stops
     * changing, then clamps it. For example, a run speed above getValue(500) becomes
     * getValue(500), and one below getValue(100) becomes getValue(100).
     */
    public void configProjectile()
    {
        mGameState = GameState.GameStateLaunchingProjectile;
        mButtonPrepare1.setVisible(false);
        mButtonPrepare1.setIsTouchEnabled(false);
        mButtonPrepare2.setVisible(false);
        mButtonPrepare2.setIsTouchEnabled(false);

        mProjectileVelocity = Math.max(Math.min(mVelocity, mUtils.getValue(MAX_PROJECTILE_VELOCITY)), mUtils.getValue(MIN_PROJECTILE_VELOCITY));
    }

    /**
     * Second launch-button press. It locks in the radial bar angle clamped to 4–80 degrees, so a
     * reading of 85 becomes 80 and 2 becomes 4.
     */
    public void launchProjectile()
    {
        mGameState = GameState.GameStateLaunchedProjectile;
        mButtonLaunch.setVisible(false);
        mButtonLaunch.setIsTouchEnabled(false);
        enableUserInteraction(false);
        mProjectileAngle = Math.max(Math.min(mRadialBar.getAngle(), MAX_PROJECTILE_ANGLE), MIN_PROJECTILE_ANGLE);
    }

    public float getAngleSelectorVelocity()
    {
        // With getValue linear in its argument, a projectile speed of getValue(225) gives
        // 225/150/1.5 = 1 and a fill time of 1. Slower throws give longer fill times, down to the
        // minimum speed, which gives 2.25. This reads mProjectileVelocity, so configProjectile
        // must run first.
        float increaseVelocityFactor = mProjectileVelocity / mUtils.getValue(INITIAL_VELOCITY) / MAX_SPEED;
        return 1 / increaseVelocityFactor;
    }

    public void showAngleConfigurator(CGPoint point)
    {
        // A faster run fills the bar faster, which makes the angle harder to time.
        mRadialBar.setFillTime(getAngleSelectorVelocity());
        mRadialBar.setPosition(point);
        mRadialBar.start();
        addChild(mRadialBar, 100);
    }

    public void hideAngleConfigurator()
    {
        mRadialBar.pause();
        removeChild(mRadialBar, true);
    }

    public void launchProjectileWithVelocity(float horizontalVelocity, float verticalVelocity)
    {
        // The start point is the current character sprite's position, shifted right by half the
        // projectile's width and up by its full height.
        mProjectileInitialPosition.set(mSpritesGroup.getCurrentSprite().getPosition().x + (mProjectile.getBoundingBox().size.width / 2), mSpritesGroup.getCurrentSprite().getPosition().y + mProjectile.getBoundingBox().size.height);
        mProjectileInitialVelocity.set(horizontalVelocity, verticalVelocity);

        PinutsLog.d(this, "launchProjectileWithVelocity-> Horizontal: " + mProjectileInitialVelocity.x + " | Vertical: " + mProjectileInitialVelocity.y);
        PinutsLog.d(this, "launchProjectileWithPosition-> X: " + mProjectileInitialPosition.x + " | Y: " + mProjectileInitialPosition.y);

        // The projectile is anchored at its right-middle and the shadow at its right-bottom, so
        // the shadow's right edge sits on the floor under the projectile's tip.
        mProjectile.setAnchorPoint(1, .5f);
        mProjectileShadow.setAnchorPoint(1, 0);
        mProjectile.setPosition(mProjectileInitialPosition);
        mProjectileShadow.setPosition(mProjectileInitialPosition.x, mFloorLevel);
        addChild(mProjectile, ORDER_CHARACTER + 1);
        addChild(mProjectileShadow, ORDER_CHARACTER + 1);
        // Adding both to the kept list makes each scroll step leave them at the same screen x. The
        // world scrolls by the horizontal velocity while the projectile only moves vertically on
        // screen.
        mObjsToKeepPosition.add(mProjectile);
        mObjsToKeepPosition.add(mProjectileShadow);
        schedule("updateProjectilePosition");
    }

    /**
     * Runs every frame until landing. The horizontal motion is turned into scrolling, and the
     * height follows the closed-form arc from the total elapsed time, so frame-length jitter does
     * not build up in y.
     */
    public void updateProjectilePosition(float dt)
    {
        mFlyingClock += dt;
        desloc(mProjectileInitialVelocity.x * dt);
        CGPoint p = mProjectile.getPosition();
        p.y = (float) (mProjectileInitialPosition.y + (mProjectileInitialVelocity.y * mFlyingClock) - (Gravity * Math.pow(mFlyingClock, 2) / 2));
        // y = (-1/2)g.t2 + V0y.t + Y0
        if (p.y <= mFloorLevel)
        {
            // The height is clamped to the floor, the speed is zeroed and landing runs in the same
            // frame; the clamped position is still applied below.
            p.y = mFloorLevel;
            mProjectileVelocity = 0;
            projectileLand();
        }
        mProjectile.setPosition(p);
        
        double dVx = mProjectileInitialVelocity.x;
        // The current vertical velocity is vy − g·t; it hits zero at the apex when t = vy/g.
        double dVy = mProjectileInitialVelocity.y - (Gravity * mFlyingClock);
        double angleInRadians = Math.atan2(dVy, dVx);
        
        // cocos2d rotation is clockwise-positive, so the math angle is negated. A 45° upward
        // heading gives rotation -45, and the shadow's scaleX is cos(-45°) ≈ 0.71, so the shadow
        // narrows as the projectile tilts.
        mProjectile.setRotation((float) -(180 * angleInRadians / Math.PI));
        double scaleX = Math.cos(Math.toRadians(mProjectile.getRotation()));
        mProjectileShadow.setScaleX((float) scaleX);
    }

    public void projectileLand()
    {
        // Unscheduling stops the flight; it is the only call in this class that ends it.
        unschedule("updateProjectilePosition");
        showGameResult();
    }

    public void showGameResult()
    {
        // The crowd cheer plays only when the score is positive. This class's own getScoreValue
        // returns -1, so the cheer depends on an override.
        if (getScoreValue() > 0)
            playSoundForCelebrating();
        mFinalScore = getScoreValue();
        // One final refresh draws the result, then the periodic scoreboard updates stop and
        // blinking takes over. The score screen follows after 3 seconds.
        updateScoreBoard(0);
        enableUserInteraction(false);
        blinkScoreBoard(getScoreValue());
        stopScoreBoard();
        schedule("goToScoreScreen", 3, 1);
    }
    public void reduceVelocity(float dt)
    {
        // Subtracts the raw constant every frame, not the scaled increment. On reaching zero it
        // shows the starting pose, which the speed query sees and sets to speed 1, and queues the
        // score screen.
        mVelocity -= VELOCITY_INCREMENT;
        if (mVelocity <= 0)
        {
            mVelocity = 0;
            unschedule("reduceVelocity");
            mSpritesGroup.showSprite(CharacterAnimationStarting).setSpeed(getSpeedForCharacter());
            schedule("goToScoreScreen", 3, 1);
        }
    }
    
    /**
     * Each call flips visibility and reschedules itself with a new interval: visible for 0.5 s and
     * hidden for 0.2 s. The dt value is ignored.
     */
    public void blinkScoreBoard(float dt)
    {
        mScoreBoardLabel.setVisible(!mScoreBoardLabel.getVisible());
        float time = mScoreBoardLabel.getVisible() ? 0.5f : 0.2f;

        unschedule("blinkScoreBoard");

        schedule("blinkScoreBoard", time);
    }
    public float getScoreValue()
    {
        return -1;
    }
    
    /**
     * Each one-second tick decrements first. 3 starts at the label, so ticks show 2 and 1, then 0
     * shows the start word and starts the run, then -1 shows "00.00" and starts scoreboard updates
     * every 0.05 s, and -2 stops the tick.
     */
    public void updateCountDownTimer(float dt)
    {
        mCountDown--;

        if (mCountDown > 0)
            mScoreBoardLabel.setString("" + mCountDown);
        else if (mCountDown == 0)
        {
            mScoreBoardLabel.setString("Já");
            startAnimationToRun(0);
            playStartingShot();
        }
        else if (mCountDown == -1)
        {
            mScoreBoardLabel.setString("00.00");
            schedule("updateScoreBoard", 0.05f);
        }
        else
        {
            unschedule("updateCountDownTimer");
        }
    }

    /**
     * Empty here; it is called every 0.05 s after the countdown and once more when the result is
     * shown.
     */
    public void updateScoreBoard(float dt)
    {
        // override
    }

    public void stopScoreBoard()
    {
        unschedule("updateScoreBoard");
    }

    /**
     * The drain can be turned off through mAutoDecreaseVelocity, but zero is always enforced as
     * the floor.
     */
    public void decreaseVelocity(float dt)
    {
        if (mAutoDecreaseVelocity)
            mVelocity -= mVelocityIncrement;

        if (mVelocity < 0)
            mVelocity = 0;
    }

    @Override
    public void preloadSounds(SoundEngine soundEngine)
    {
        super.preloadSounds(soundEngine);
        // Background music is preloaded through the shared engine only when an id other than -1 is
        // returned; the four effects are always loaded and are released in unloadSounds.
        if (getBgMusicId() != -1)
            SoundEngine.sharedEngine().preloadSound(CCDirector.theApp, getBgMusicId());
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.countdown);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.start);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_high);
        soundEngine.preloadEffect(CCDirector.theApp, R.raw.supporters_low);
    }

    @Override
    public void unloadSounds(SoundEngine soundEngine)
    {
        super.unloadSounds(soundEngine);
        soundEngine.releaseSound(R.raw.countdown);
        soundEngine.releaseSound(R.raw.start);
        soundEngine.releaseSound(R.raw.supporters_high);
        soundEngine.releaseSound(R.raw.supporters_low);
    }

    public void playStartingShot()
    {
        super.playSoundEffect(R.raw.start);
    }
      
    public void playCountDown()
    {
        super.playSoundEffect(R.raw.countdown);
    }
    
    public void playSoundForCelebrating()
    {
        super.playSoundEffect(R.raw.supporters_high);
    }
    
    /**
     * Plays the crowd loop at once and again every 3.5 seconds until stopAudienceSound unschedules
     * it.
     */
    public void playAudienceSound()
    {
        updateAudienceSound(0);
        schedule("updateAudienceSound", 3.5f);
    }
    
    public void stopAudienceSound()
    {
        super.stopSoundEffect(R.raw.supporters_low);
        unschedule("updateAudienceSound");
    }
    
    public void updateAudienceSound(float dt)
    {
        super.playSoundEffect(R.raw.supporters_low);
    }
    
    @Override
    public int getBgMusicId()
    {
        return R.raw.music_game_2;
    }
    
    @Override
    public void startBgMusic()
    {
        super.startBgMusic();
    }
    
    @Override
    public void stopBgMusic()
    {
        // Stopping the music also stops the crowd loop, so the scene goes fully quiet.
        super.stopBgMusic();
        stopAudienceSound();
    }
    
    @Override
    public void pauseSounds(boolean pause)
    {
        // Pausing stops the crowd loop and resuming restarts it from the beginning of its cycle.
        super.pauseSounds(pause);
        if(pause)
            stopAudienceSound();
        else
            playAudienceSound();
    }
    
    @Override
    public void onPressed(Button buttonPressed)
    {
        super.onPressed(buttonPressed);
        if (buttonPressed == mButtonPrepare1 || buttonPressed == mButtonPrepare2)
        {
            alternateTabButtons(buttonPressed);
            // A tap from standstill adds seven increments to restart the run; any other tap adds
            // one.
            if(mVelocity == 0)
                mVelocity += mVelocityIncrement * 7;
            else
                mVelocity += mVelocityIncrement;
        }
        // The same button is used for both steps: in the preparing state it locks the speed, and
        // in the launching state it fixes the angle. In any other state a press is ignored.
        if (buttonPressed == mButtonLaunch)
        {
            if (mGameState == GameState.GameStatePreparing)
                configProjectile();
            else if (mGameState == GameState.GameStateLaunchingProjectile)
                launchProjectile();
        }
    }

    @Override
    public void onRelease(Button buttonSelected)
    {
        super.onRelease(buttonSelected);
    }
    /**
     * Seconds the starting animation plays before startAnimationToPrepare is scheduled.
     */
    public abstract float getStartAnimationDuration();
    /**
     * Called from prepareScreen after the buttons are created; it must create mProjectile and
     * mProjectileShadow before any launch.
     */
    public abstract void initProjectile();
}
