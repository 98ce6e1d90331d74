/*
 * Builds the javelin-throw event on top of DynamicCharacterLaunching: the constructor resumes the
 * director, sets the event parameters, then prepares the screen. initTrack stacks five scrolling
 * layers and records the lower road's rectangle in mTrackRect, which the scenery placement reads.
 * The launch line is drawn a full track length ahead of the character, and grass, curve markers
 * and distance labels are laid out from it. Stepping over it during play sets mMissed, which
 * blocks the score. Otherwise the score is the javelin's horizontal distance past that line,
 * converted to meters.
 */
package br.com.pelrerel.olimpiada.phone.games;

import android.util.FloatMath;
import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.dynamics.BaseDynamic;
import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterLaunching;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.InfiniteBackground;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GameJavelinThrow extends DynamicCharacterLaunching implements
		Button.ButtonListener {

	/**
	 * Run-up length in meters, copied into mTrackLength by initGameParams; being static and
	 * mutable, a change affects only instances built afterwards.
	 */
	public static int sTrackLength = 25;
	public static int sLogosDistance = 10;
	
	public static int sMarkersDistance = 10;

	/**
	 * The horizontal velocity component is doubled at launch, while the vertical one is passed
	 * through unchanged.
	 */
	public static final float LAUNCH_HORIZONTAL_MODIFIER = 2.0f;
	public static final float LAUNCH_VERTICAL_MODIFIER = 1.0f;

	protected CCSprite mLaunchLine;

	protected CGRect mTrackRect;

	/**
	 * Once true, getScoreValue returns -1 and updateScoreBoard stops rewriting the board text.
	 */
	protected boolean mMissed = false;

	protected int mTrackLength;
	protected int mNumberMarkers;

	public static GameScene scene() {
		GameScene scene = GameScene.node();
		DynamicCharacterLaunching game = new GameJavelinThrow();
		scene.setGame(game);
		return scene;
	}

	protected GameJavelinThrow() {
		CCDirector.sharedDirector().resume();

		initGameParams();
		prepareScreen();
	}

	public void initGameParams() {
		mModality = ModalitiesManager.Modality.ModalityJavelinThrow;
		mFileNameForBg = mUtils.getAsset("gameRunBg");

		mTrackLength = sTrackLength;
		mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
		// Twelve markers at sMarkersDistance (10 m) apart give labels from 0m up to 110m.
		mNumberMarkers = 12;

		mTrackRect = new CGRect();
	}

	@Override
	public SpriteAnimated getAnimationForCharacterStarting() {
		return characterSprite(
				mUtils.getAsset("character/characterStartingLaunchJavelin"), 4,
				2, true);
	}

	@Override
	public SpriteAnimated getAnimationForCharacterPreparing() {
		return characterSprite(
				mUtils.getAsset("character/characterPreparingLaunchJavelin"), 6,
				3, false);
	}

	@Override
	public SpriteAnimated getAnimationForCharacterLaunching() {
		return characterSprite(
				mUtils.getAsset("character/characterLaunchingJavelin"), 6,
				3, true);
	}

	@Override
	public SpriteAnimated getAnimationForCharacterLaunchingConfig() {
		return characterSprite(
				mUtils.getAsset("character/characterWaitingLaunchJavelin"), 1,
				1, true);
	}

	@Override
	public SpriteAnimated getAnimationForCharacterLaunched() {
		return characterSprite(
				mUtils.getAsset("character/characterLaunchedJavelin"), 7,
				4, true);
	}

	@Override
	public SpriteAnimated getAnimationForCharacterStoped() {
		return characterSprite(
				mUtils.getAsset("character/characterStopedLaunchJavelin"), 1,
				1, true);
	}

	@Override
	public float getStartAnimationDuration() {
		return 0.4f;
	}

	@Override
	public void initScenario() {
		super.initScenario();

		// remember it!! The ordering of the methods call is relevant
		initMiscelaneousObjects();
		// initRoadLines creates mLaunchLine, which initGrass, initJavelinMarkers and
		// initDistanceMarkers all read, so it must run before them.
		initRoadLines();
		initGrass();
		initJavelinMarkers();
		initDistanceMarkers();
	}

	@Override
	public void initFloorLevel() {
		// The floor is 75 scaled units below the character's start, raised by 10 unscaled pixels.
		mFloorLevel = mCharacterInitialPosition.y - mUtils.getValue(75f) + 10;
	}

	@Override
	public void initTrack() {
		InfiniteBackground grass1 = new InfiniteBackground();
		InfiniteBackground grass2 = new InfiniteBackground();
		InfiniteBackground grass3 = new InfiniteBackground();
		InfiniteBackground road1 = new InfiniteBackground();
		InfiniteBackground road2 = new InfiniteBackground();

		// create bg objects in reverse order to render correctly
		grass3.setLayer(this, mUtils.getAsset("gameRunGrass3"));
		road2.setLayer(this, mUtils.getAsset("gameRunRoad2"));
		grass2.setLayer(this, mUtils.getAsset("gameRunGrass2"));
		road1.setLayer(this, mUtils.getAsset("gameJavelinRoad"));
		grass1.setLayer(this, mUtils.getAsset("gameRunGrass1"));

		// set positions
		grass1.setPosition(CGPoint.make(0.0f, 0.0f));
		// Each layer sits on top of the one below, minus a small overlap (10, then 5, then 5
		// scaled units), so no gap shows between strips.
		road1.setPosition(CGPoint.make(0.0f, grass1.getPosition().y
				+ grass1.getBoundingBox().size.height - mUtils.getValue(10.f)));
		grass2.setPosition(CGPoint
				.make(0.0f, road1.getPosition().y
						+ road1.getBoundingBox().size.height - mUtils.getValue(5.f)));
		road2.setPosition(CGPoint.make(0.0f, grass2.getPosition().y
				+ grass2.getBoundingBox().size.height - mUtils.getValue(5.f)));
		grass3.setPosition(CGPoint.make(0.0f, road2.getPosition().y
				+ road2.getBoundingBox().size.height));

		// set parralax factors
		grass3.setDelayFactor(0.5f);
		road2.setDelayFactor(1.0f);
		grass2.setDelayFactor(0.25f);
		road1.setDelayFactor(0.0f);
		grass1.setDelayFactor(-0.25f);

		mInfiniteBgs.add(grass1);
		mInfiniteBgs.add(grass2);
		mInfiniteBgs.add(grass3);
		mInfiniteBgs.add(road1);
		mInfiniteBgs.add(road2);

		// At z 51 the lowest grass strip draws at the level of the distance markers, above the
		// road lines and curve markers at 50 and the field grass at 49.
		grass1.setZOrder(51);

		// The lower road's origin and size become the track rectangle that character, logos, lines
		// and milestones are positioned against.
		mTrackRect.origin = road1.getPosition();
		mTrackRect.size = road1.getBoundingBox().size;
	}

	@Override
	public void initProjectile() {
		mProjectile = CCSprite.sprite(mUtils.getAsset("javelin"));

		mProjectileShadow = CCSprite.sprite(mUtils.getAsset("javelinShadow"));
	}

	public void initMiscelaneousObjects() {
		
		// Logos and pole span only 75% of the run-up, and 25 is added to every object's tag.
		float moveCorrection = 25;

		float x = mCharacterInitialPosition.x;
		float y = mTrackRect.origin.y + mTrackRect.size.height;
		// For example, a 1000-pixel track gives a span of 1000 * 75 / 100 = 750 pixels.
		float trackLength = ((mTrackLengthInPixels*(100.f - moveCorrection))/100.f);

		List<Pair<String, CGPoint>> objects = new ArrayList<Pair<String, CGPoint>>();

		// Add logos objects
		int numOfLogos = (int) (((mTrackLength * mUtils.getValue(1f)) / sLogosDistance));
		for (int i = 0; i < numOfLogos; i++) {
			objects.add(new Pair<String, CGPoint>(mUtils
					.getAsset("gameRunLogo1"), CGPoint.make(i * trackLength
					/ numOfLogos + x, y)));
		}

		// Add pole
		objects.add(new Pair<String, CGPoint>(mUtils
				.getAsset("gameJavelinPole"), CGPoint.make(x + trackLength
				+ mUtils.getValue(150f), mUtils.getValue(7.5f) + y)));

		for (Pair<String, CGPoint> object : objects) {

			final CCSprite obj = CCSprite.sprite(object.first);
			// The tag grows with height above the logo row: logos get 25, and the pole with scale
			// 1 gets (int)(7.5 / 5 + 25) = 26.
			int tag = (int)((object.second.y - y)/5.f + moveCorrection);
			obj.setTag(tag);

			obj.setAnchorPoint(CGPoint.zero());
			obj.setPosition(object.second);

			mParaxableObjs.add(obj);

			addChild(obj, ORDER_BACKGROUND);
		}
	}

	@Override
	public void initCharacterPosition() {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		// The character starts at a quarter of the screen width, 16 scaled units above the top of
		// the road.
		mCharacterInitialPosition = CGPoint.make(screenSize.width / 4,
				mTrackRect.origin.y + mTrackRect.size.height + mUtils.getValue(16));
	}

	public void initRoadLines() {
		float x = 0;
		float y = 0;

		CCSprite line1 = CCSprite.sprite(mUtils.getAsset("gameRunLine1"));

		// The start line rests on the road's bottom edge, one line-width to the right of the
		// character.
		y = line1.getBoundingBox().size.height / 2f + mTrackRect.origin.y + mUtils.getValue(1f);
		x = mCharacterInitialPosition.x + line1.getBoundingBox().size.width;

		line1.setPosition(CGPoint.make(x, y));

		addChild(line1, 50);

		mLaunchLine = CCSprite.sprite(mUtils.getAsset("gameJavelinLine"));

		y = mLaunchLine.getBoundingBox().size.height / 2f + mTrackRect.origin.y + 1;
		// The launch line's left edge (anchor x = 0) sits one full run-up length past the
		// character. Distance and miss checks measure from this x.
		x = mCharacterInitialPosition.x + mTrackLengthInPixels;

		mLaunchLine.setAnchorPoint(CGPoint.make(0, 0.5f));
		mLaunchLine.setPosition(CGPoint.make(x, y));

		addChild(mLaunchLine, 50);
	}

	public void initGrass() {

		CGPoint point = CGPoint.make(mLaunchLine.getPosition().x,
				mLaunchLine.getPosition().y);

		// Ten grass tiles run rightwards from the launch line, each overlapping the previous one
		// by 75 scaled units.
		for (int i = 0; i < 10; i++) {
			CCSprite grass = CCSprite.sprite(mUtils.getAsset("gameJavelinGrass"));
			grass.setAnchorPoint(CGPoint.make(0f, 0.5f));
			grass.setPosition(point);
			point.x += grass.getBoundingBox().size.width - mUtils.getValue(75f);
			addChild(grass, 49);
		}
	}

	public void initJavelinMarkers() {
		// Forty curve markers start two launch-line widths past the line, less 25 units, and are
		// placed edge to edge.
		CGPoint point = CGPoint.make(mLaunchLine.getPosition().x + mLaunchLine.getBoundingBox().size.width*2 - mUtils.getValue(25f), mLaunchLine.getPosition().y);

		for( int i = 0; i < 40; i++ ) {
			CCSprite marker = CCSprite.sprite(mUtils.getAsset("gameJavelinLineCurve"));
			marker.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
			marker.setPosition(point);
			point.x += marker.getBoundingBox().size.width;
			addChild(marker, 50);
		}
	}

	public void initDistanceMarkers() {

		for (int i = 0; i < mNumberMarkers; i++) {

			CCLabel label = CCLabel.makeLabel(String.valueOf(sMarkersDistance*i) + "m", "Marker Felt", mUtils.getValue(16f));
			label.setColor(ccColor3B.ccc3(64, 64, 64));

			CCSprite marker = CCSprite.sprite(mUtils.getAsset("gameRunMileStone"));

			CGPoint point = new CGPoint();
			// Marker i lies i * 10 m past the launch line, so the "0m" label sits on the line
			// itself.
			point.x = mLaunchLine.getPosition().x + i
					* mUtils.pixelsForMeters(sMarkersDistance);
			point.y = mTrackRect.origin.y - mUtils.getValue(4f);

			marker.setPosition(point);

			// The label is shifted 7 units left of its milestone and 14 units above it.
			label.setPosition(CGPoint.make(point.x - mUtils.getValue(7f), point.y + mUtils.getValue(14f)));

			addChild(marker, 51);
			addChild(label, 51);
		}
	}

	public boolean missedTheLaunch() {
		// The +10 makes this true up to 10 pixels before the line; for example, a line at 500 and
		// a character at 492 give 2 > 0, a miss.
		return characterDistancePastFromEndLine() > 0;
	}

	public float characterDistancePastFromEndLine() {
		return mSpritesGroup.getCurrentSprite().getPosition().x
				- mLaunchLine.getPosition().x + 10.f;
	}

	public float javelinDistancePastFromEndLine() {
		// The same +10 offset applies here, so a javelin exactly on the line measures as 10
		// pixels.
		return mProjectile.getPosition().x - mLaunchLine.getPosition().x + 10.f;
	}

	@Override
	public void configProjectile() {
		super.configProjectile();

		// The character is stopped and the launching animation is shown. Then
		// configProjectile(float) is scheduled by name after 0.5 s to swap to the waiting pose and
		// open the angle picker.
		mVelocity = 0.f;
		mSpritesGroup.setTag(0);
		mGameState = BaseDynamic.GameState.GameStateLaunchingProjectile;

		mSpritesGroup.showSprite(CharacterAnimationLaunching);
		schedule("configProjectile", 0.5f, 1);
	}

	@Override
	public void launchProjectile() {
		super.launchProjectile();

		// The radial bar is frozen at its current value, and launchProjectile(float) runs 0.25 s
		// later to perform the actual throw.
		mRadialBar.pause();

		schedule("launchProjectile", 0.25f, 1);
	}

	public void configProjectile(float dt) {
		mSpritesGroup.showSprite(CharacterAnimationWaitingLaunchConfig);

		// The angle picker appears 250 scaled units right of the character, lowered by a third of
		// its sprite height.
		showAngleConfigurator(CGPoint.make(mSpritesGroup.getCurrentSprite()
				.getPosition().x + mUtils.getValue(250f), mSpritesGroup.getCurrentSprite()
				.getPosition().y
				- mSpritesGroup.getCurrentSprite().getBoundingBox().size.height
				/ 3f));
	}

	public void launchProjectile(float dt) {

		mSpritesGroup.showSprite(CharacterAnimationLaunched);

		playJavelinLaunchSound();

		hideAngleConfigurator();

		PinutsLog.d(this, "ANGLE: " + mProjectileAngle + " | VELOCITY: "
				+ mProjectileVelocity);

		// For an angle of 45 and a velocity of 10, vx ≈ vy ≈ 7.07, which launches at (14.14, 7.07)
		// after the modifiers.
		float angleInRadians = (float) Math.toRadians(mProjectileAngle);

		float vx = FloatMath.cos(angleInRadians) * mProjectileVelocity;
		float vy = FloatMath.sin(angleInRadians) * mProjectileVelocity;

		launchProjectileWithVelocity(LAUNCH_HORIZONTAL_MODIFIER * vx,
				LAUNCH_VERTICAL_MODIFIER * vy);
	}

	@Override
	public void projectileLand() {
		super.projectileLand();

		playJavelinLandSound();
	}

	// Events
	@Override
	public void updateGamePlay(float dt) {
		super.updateGamePlay(dt);

		// Checked on every update except while celebrating; crossing the line marks the throw
		// missed, shows "Queimou" and switches to the sad animation.
		if (mGameState != BaseDynamic.GameState.GameStateCelebrating && missedTheLaunch()) {
			mMissed = true;
			PinutsLog.d(this, "missedTheLaunch: Burned The Launch Zone!");
			initScoreBoardLabel("Queimou", mUtils.getValue(30f));
			showCharacterSad();
		}
	}

	// score board
	@Override
	public void updateScoreBoard(float dt) {
		float score = getScoreValue();

		// A negative value, which signals a miss, leaves the board text untouched. %.1f uses the
		// default locale, so 12.34 shows as "12.3".
		if (score >= 0.f) {
			String text = String.format("%.1f", score);
			mScoreBoardLabel.setString(text);
		}
	}

	@Override
	public float getScoreValue() {
		// Precedence: a miss gives -1, a positive final score wins next, and otherwise the live
		// javelin distance is clamped at 0 and converted to meters.
		if (mMissed) {
			return -1.f;
		} else if (mFinalScore > 0.f) {
			return mFinalScore;
		} else {
			float dist = javelinDistancePastFromEndLine();

			if (dist < 0)
				dist = 0.f;

			return Utils.getInstance().metersForPixels(dist);
		}
	}

	// Sound Effects

	@Override
	public void preloadSounds(SoundEngine se) {
		super.preloadSounds(se);

		// Both javelin effects are loaded here and released in unloadSounds, so playSoundEffect
		// can use their resource ids.
		se.preloadEffect(CCDirector.theApp,
				R.raw.javelin_launch);
		se.preloadEffect(CCDirector.theApp,
				R.raw.javelin_land);
	}

	@Override
	public void unloadSounds(SoundEngine se) {
		super.unloadSounds(se);

		se.releaseSound(R.raw.javelin_launch);
		se.releaseSound(R.raw.javelin_land);
	}

	public void playJavelinLaunchSound() {
		playSoundEffect(R.raw.javelin_launch);
	}

	public void playJavelinLandSound() {
		playSoundEffect(R.raw.javelin_land);
	}

	// Button

	@Override
	public void onPressed(Button button) {
		super.onPressed(button);
	}

	@Override
	public void onRelease(Button button) {
		super.onRelease(button);
	}

}
