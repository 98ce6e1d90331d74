/*
 * Runs the hammer-throw event as a cocos2d layer built on the shared character-launching dynamic.
 * It builds the scenery (five floor layers, the hammer field and fence, curve markers, distance
 * labels), supplies the character animations, and turns the chosen angle and velocity into a
 * launch. configProjectile and launchProjectile each change state at once, then schedule a float
 * overload by name that does the delayed step: showing the angle configurator, or splitting the
 * velocity into components. projectileLand schedules the spin of the landed hammer. mTrackRect is
 * filled by initTrack and read by the character, field, fence and marker placement, so those
 * positions depend on initTrack having run.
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

public class GameHammerThrow extends DynamicCharacterLaunching implements Button.ButtonListener {

    /**
     * Used in launchProjectile(float): the horizontal component is multiplied by 1.75 and the
     * vertical one left as is. For example, velocity 100 at 45° gives velX ≈ 70.7 → 123.7 and velY
     * ≈ 70.7.
     */
    public static final float LAUNCH_HORIZONTAL_MODIFIER = 1.75f;
    public static final float LAUNCH_VERTICAL_MODIFIER = 1.0f;
    /**
     * Spacing in meters between distance labels. sLogosDistance copies this value once, at class
     * initialisation, so later changes to sMarkersDistance do not reach it.
     */
    public static int sMarkersDistance = 10;
    public static int sLogosDistance = sMarkersDistance;
    protected CCSprite mHammerField;
    protected CCSprite mLaunchLine;
    /**
     * initDistanceMarkers draws mNumberMarkers - 1 labels, because its loop starts at 1.
     */
    protected int mNumberMarkers;
    /**
     * Area of the hammer grass floor layer (bgFloor2), set in initTrack; its bottom and height
     * place the character, launch line, fence and distance markers.
     */
    protected
    CGRect mTrackRect;

    /**
     * initGameParams runs before prepareScreen, so mModality, the background file and an empty
     * mTrackRect exist before the scenery code writes into them.
     */
    protected GameHammerThrow() {

        CCDirector.sharedDirector().resume();


        initGameParams();

        prepareScreen();

    }

    /**
     * Builds a new GameScene and attaches a fresh hammer-throw layer as its game.
     */
    public static GameScene scene() {

        GameScene scene = GameScene.node();

        DynamicCharacterLaunching layer = new GameHammerThrow();

        scene.setGame(layer);

        // return the scene
        return scene;
    }

    /*
        Inicia os parametros a serem utilizados no jogo
     */
    public void initGameParams() {

        mModality = ModalitiesManager.Modality.ModalityHammerThrow;

        mFileNameForBg = mUtils.getAsset("gameRunBg");


        // With the loop in initDistanceMarkers, this yields labels at 10, 20, … 110 m.
        mNumberMarkers = 12;

        // Inicializa os retangulos da pista
        mTrackRect = new CGRect();

    }

    @Override
    public SpriteAnimated getAnimationForCharacterStarting() {
        return characterSprite(mUtils.getAsset("character/characterStartingLaunchHammer"), 10, 4, true);
    }

    @Override
    public SpriteAnimated getAnimationForCharacterPreparing() {
        return characterSprite(mUtils.getAsset("character/characterPreparingLaunchHammer"), 8, 4, false);
    }

    @Override
    public SpriteAnimated getAnimationForCharacterLaunching() {
        // Reuses the preparing sheet from getAnimationForCharacterPreparing, with the last
        // argument true instead of false.
        return characterSprite(mUtils.getAsset("character/characterPreparingLaunchHammer"), 8, 4, true);
    }

    @Override
    public SpriteAnimated getAnimationForCharacterLaunchingConfig() {
        return characterSprite(mUtils.getAsset("character/characterWaitingLaunchHammer"), 1, 1, true);
    }

    @Override
    public SpriteAnimated getAnimationForCharacterLaunched() {
        return characterSprite(mUtils.getAsset("character/characterLaunchedHammer"), 6, 3, true);
    }

    @Override
    public SpriteAnimated getAnimationForCharacterStoped() {
        return characterSprite(mUtils.getAsset("character/characterStopedLaunchHammer"), 1, 1, true);
    }

    @Override
    public float getStartAnimationDuration() {
        // 0.8 seconds.
        return 0.8F; //8/10
    }

    @Override
    public void desloc(float desloc) {


        // Scenery only scrolls while the hammer is in flight; during the wind-up and the drop the
        // view stays put. Before the first state is set (initCharacter), it stays put too.
        if (mGameState == null) {
            return;
        }
        switch (mGameState) {
            // Only the in-flight state forwards the scroll to the parent; every other state drops
            // it.
            case GameStateLaunchedProjectile:

                super.desloc(desloc);

                break;
            case GameStateLaunchingProjectile:
            case GameStateDropProjectile:

                break;

            default:


                break;
        }
    }


    @Override
    public void initScenario() {
        // The parent setup runs first. initHammerField must precede both marker methods, since
        // they read mLaunchLine and mHammerField.
        super.initScenario();

        initMiscelaneousObjects();

        initHammerField();
        initHammerMarkers();
        initDistanceMarkers();
    }


    @Override
    public void initFloorLevel() {
        // Floor sits 75 scaled units plus 10 pixels below the character's starting height.
        mFloorLevel = mCharacterInitialPosition.y - mUtils.getValue(75) - 10f;
    }

    @Override
    public void initTrack() {
        InfiniteBackground bgFloor1;
        InfiniteBackground bgFloor2;
        InfiniteBackground bgFloor3;
        InfiniteBackground bgFloor4;
        InfiniteBackground bgFloor5;
        bgFloor1 = new InfiniteBackground();
        bgFloor2 = new InfiniteBackground();
        bgFloor3 = new InfiniteBackground();
        bgFloor4 = new InfiniteBackground();
        bgFloor5 = new InfiniteBackground();

        // Configura as 5 camadas do grama/piso
        bgFloor5.setLayer(this, mUtils.getAsset("gameRunGrass3"));
        // Layer assets are assigned from back to front: bgFloor5 is the top strip and bgFloor1 the
        // ground at y = 0.
        bgFloor4.setLayer(this, mUtils.getAsset("gameRunRoad2"));
        bgFloor3.setLayer(this, mUtils.getAsset("gameRunGrass2"));
        bgFloor2.setLayer(this, mUtils.getAsset("gameHammerGrass"));
        bgFloor1.setLayer(this, mUtils.getAsset("gameRunGrass1"));

        // Configura o posicionamento e paralaxe de cada camada
        bgFloor1.setPosition(CGPoint.make(0, 0));
        // Each layer is stacked on the previous one's top edge, overlapping by 12, 6 and 6 scaled
        // units; bgFloor5 sits flush with no overlap.
        bgFloor2.setPosition(CGPoint.make(0, bgFloor1.getPosition().y + bgFloor1.getBoundingBox().size.height - mUtils.getValue(12)));
        bgFloor3.setPosition(CGPoint.make(0, bgFloor2.getPosition().y + bgFloor2.getBoundingBox().size.height - mUtils.getValue(6)));
        bgFloor4.setPosition(CGPoint.make(0, bgFloor3.getPosition().y + bgFloor3.getBoundingBox().size.height - mUtils.getValue(6)));
        bgFloor5.setPosition(CGPoint.make(0, bgFloor4.getPosition().y + bgFloor4.getBoundingBox().size.height));

        // bgFloor2, the layer whose rect becomes mTrackRect, gets factor 0, and bgFloor1 is the
        // only negative one.
        bgFloor5.setDelayFactor(0.5f);
        bgFloor4.setDelayFactor(1f);
        bgFloor3.setDelayFactor(0.25f);
        bgFloor2.setDelayFactor(0f);
        bgFloor1.setDelayFactor(-0.25f);

        // Adiciona objetos ao managers
        mInfiniteBgs.add(bgFloor1);
        mInfiniteBgs.add(bgFloor3);
        mInfiniteBgs.add(bgFloor5);
        mInfiniteBgs.add(bgFloor2);
        mInfiniteBgs.add(bgFloor4);


        // z 51 puts the front grass level with the distance markers and above the field and fence
        // (49) and the curve markers (50).
        bgFloor1.setZOrder(51);

        mTrackRect.origin = bgFloor2.getPosition();
        mTrackRect.size = bgFloor2.getBoundingBox().size;
    }

    @Override
    public void initProjectile() {

        mProjectile = CCSprite.sprite(mUtils.getAsset("hammer"));
        mProjectileShadow = CCSprite.sprite(mUtils.getAsset("hammerShadow"));


    }



    public void initMiscelaneousObjects() {

        // Objects start at 75% of the track length (100 - 25).
        float paralaxMod = 25f;

        // Variaveis basicas
        float initialX = mCharacterInitialPosition.x;
        // Objects sit on the top edge of the track rect.
        float initialY = (mTrackRect.origin.y + mTrackRect.size.height);
        float initialLength = mTrackLengthInPixels * (100 - paralaxMod) / 100;

        List<Pair<String, CGPoint>> pairs = new ArrayList<Pair<String, CGPoint>>();

        // Logo no meio da arquibancada

        pairs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunLogo2"),
                CGPoint.make(initialX,
                        initialY)));

        // Logos no fim da corrida
        initialLength += mUtils.getValue(250) + 50;
        pairs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameJavelinPole"),
                CGPoint.make(initialX + initialLength,
                        initialY + mUtils.getValue(7.5f))));

        for (Pair<String, CGPoint> pair : pairs) {

            CCSprite obj = CCSprite.sprite(pair.first);

            // Parallax percent = height above initialY / 5 + 25, stored in the sprite's tag. The
            // logo at initialY gets 25; the pole, 7.5 scaled units higher, gets 26 after int
            // truncation when a scaled unit is 1 pixel.
            int paralaxePercent = (int) ((pair.second.y - initialY) / 5 + paralaxMod);

            obj.setTag(paralaxePercent);
            obj.setAnchorPoint(CGPoint.zero());
            obj.setPosition(pair.second);
            mParaxableObjs.add(obj);

            this.addChild(obj, ORDER_BACKGROUND);
        }
    }

    @Override
    public void initCharacterPosition() {
        // Inicializa a posição do personagem e com ela os campos a ele associados
        CGSize winSize = CCDirector.sharedDirector().winSize();

        // x is a quarter of the screen width; y is 32 scaled units above the top of the track.
        mCharacterInitialPosition = CGPoint.make(winSize.width / 4, mTrackRect.origin.y + mTrackRect.size.height + mUtils.getValue(32));
    }

    public void initHammerField() {
        mHammerField = CCSprite.sprite(mUtils.getAsset("gameHammerField"));

        // The launch line is a CCSprite built without an image. Its y is the track bottom plus
        // half its own height plus 50 scaled units; its x is a fifth of the field width right of
        // the character.
        mLaunchLine = new CCSprite();
        float yLaunchLine = mTrackRect.origin.y + mLaunchLine.getBoundingBox().size.height / 2f + mUtils.getValue(50);
        float xLaunchLine = mCharacterInitialPosition.x + mHammerField.getBoundingBox().size.width / 5f;
        mLaunchLine.setAnchorPoint(CGPoint.make(0, 0.5f));
        mLaunchLine.setPosition(CGPoint.make(xLaunchLine, yLaunchLine));

        CGPoint posField = CGPoint.make(mCharacterInitialPosition.x + mUtils.getValue(25), mLaunchLine.getPosition().y);
        // The anchor (0.25, 0.5) sets the point a quarter in from the field's left edge 25 scaled
        // units right of the character, level with the launch line.
        mHammerField.setAnchorPoint(CGPoint.make(0.25f, 0.5f));
        mHammerField.setPosition(posField);

        this.addChild(mHammerField, 49);

        //aplica a cerca
        CCSprite fence = CCSprite.sprite(mUtils.getAsset("gameHammerFence"));
        fence.setAnchorPoint(CGPoint.zero());
        // The fence's bottom edge is placed at the vertical middle of the track.
        fence.setPosition(0, mTrackRect.origin.y + mTrackRect.size.height / 2f);
        this.addChild(fence, 49);


    }

    public void initHammerMarkers() {
        // First curve x = launch line x + 11/20 of the field width + twice the line width − 25
        // scaled units, level with the launch line.
        CGPoint positionMarker = CGPoint.make(mLaunchLine.getPosition().x + (11 * mHammerField.getBoundingBox().size.width) / 20f + mLaunchLine.getBoundingBox().size.width * 2 - mUtils.getValue(25), mLaunchLine.getPosition().y);

        // 50 curve markers, 2 m apart, spanning 98 m from the first.
        for (int i = 0; i < 50; i++) {
            CCSprite marker = CCSprite.sprite(mUtils.getAsset("gameHammerLineCurve"));
            marker.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
            marker.setPosition(positionMarker);
            positionMarker.x += mUtils.pixelsForMeters(2f);
            this.addChild(marker, 50);
        }

    }

    public void initDistanceMarkers() {
        // Starts at 1, so no label is drawn on the launch line itself.
        for (int i = 1; i < mNumberMarkers; i++) {
            CCLabel lblMarker = CCLabel.makeLabel(String.valueOf(sMarkersDistance * i) + "m", "Marker Felt", mUtils.getValue(16));
            lblMarker.setColor(ccColor3B.ccc3(64, 64, 64));

            CCSprite baseMarker = CCSprite.sprite(mUtils.getAsset("gameRunMileStone"));

            CGPoint positionMarker = new CGPoint();
            // Each label sits i × sMarkersDistance meters right of the launch line, e.g. i = 3
            // puts "30m" at 30 m.
            positionMarker.x = mLaunchLine.getPosition().x + i * mUtils.pixelsForMeters(sMarkersDistance);
            // The milestone is 4 scaled units below the track bottom; its label is 7 units left of
            // it and 14 up.
            positionMarker.y = mTrackRect.origin.y - mUtils.getValue(4f);

            baseMarker.setPosition(positionMarker);
            lblMarker.setPosition(CGPoint.make(positionMarker.x - mUtils.getValue(7), positionMarker.y + mUtils.getValue(14)));

            this.addChild(baseMarker, 51);
            this.addChild(lblMarker, 51);

        }
    }

    /**
     * True once the character is within 10 pixels of the launch line or beyond it, e.g. line at
     * 300 and character at 295 gives 5 > 0.
     */
    public boolean missedTheLaunch() {
        return characterDistancePastFromEndLine() > 0f;
    }

    public float characterDistancePastFromEndLine() {
        return mSpritesGroup.getCurrentSprite().getPosition().x - (mLaunchLine.getPosition().x) + 10f; //deixa 10 pixels de sobra
    }

    /**
     * Same margin as the character check; getScoreValue converts this value to meters.
     */
    public float hammerDistancePastFromEndLine() {
        return mProjectile.getPosition().x - (mLaunchLine.getPosition().x) + 10f; //deixa 10 pixels de sobra
    }

    @Override
    public void configProjectile() {
        super.configProjectile();

        // Resets the run speed and group tag and enters the launching state before the launching
        // animation shows.
        mVelocity = 0f;
        mSpritesGroup.setTag(0);
        mGameState = BaseDynamic.GameState.GameStateLaunchingProjectile;
        mSpritesGroup.showSprite(CharacterAnimationLaunching);

        // Schedules the float overload configProjectile(float) by name, with a 0.8 s interval.
        schedule("configProjectile", 0.8f, 1);
    }

    @Override
    public void launchProjectile() {

        super.launchProjectile();

        // Pauses the radial bar before the delayed launch step runs.
        mRadialBar.pause();

        schedule("launchProjectile", 0.25f, 1);

    }

    public void configProjectile(float dt) {

        mSpritesGroup.showSprite(CharacterAnimationWaitingLaunchConfig);

        // The angle configurator appears 250 scaled units right of the character, a third of its
        // sprite height below its position.
        showAngleConfigurator(CGPoint.make(mSpritesGroup.getCurrentSprite().getPosition().x + mUtils.getValue(250), mSpritesGroup.getCurrentSprite().getPosition().y - mSpritesGroup.getCurrentSprite().getBoundingBox().size.height / 3f)); // abaixo do personagem

    }

    public void launchProjectile(float dt) {
        mSpritesGroup.showSprite(CharacterAnimationLaunched);

        playHammerLaunchSound();

        hideAngleConfigurator();

        PinutsLog.d(this, "ANGLE: " + mProjectileAngle + " | VELOCITY: " + mProjectileVelocity);

        // The angle is kept in degrees; e.g. 30° gives cos 0.866 and sin 0.5, so velocity 20
        // becomes velX 17.3 × 1.75 ≈ 30.3 and velY 10.
        float rad = (float) Math.toRadians(mProjectileAngle);

        float velX = FloatMath.cos(rad) * mProjectileVelocity;
        float velY = FloatMath.sin(rad) * mProjectileVelocity;

        launchProjectileWithVelocity(velX * LAUNCH_HORIZONTAL_MODIFIER, velY * LAUNCH_VERTICAL_MODIFIER);
    }

    @Override
    public void projectileLand() {
        super.projectileLand();

        playHammerLandSound();

        // Moves the anchor to the right edge so the landed hammer and its shadow spin about that
        // end.
        mProjectile.setAnchorPoint(1f, 0.5f);
        mProjectileShadow.setAnchorPoint(1, 0.5f);

        schedule("updateHammerPositionInLand");
    }

    /**
     * Atualiza a posição do projétil no chão. No caso do martelo, ele gira aos poucos sobre o
     * seu eixo até completar 180 graus, enquanto a sombra é invertida na horizontal.
     */
    public void updateHammerPositionInLand(float dt) {

        // Degrees added per tick: 10 divided by one scaled unit, so the spin keeps its speed
        // across screen densities.
        float speedSpin = 10 / mUtils.getValue(1);

        // Rotation is clamped at 180°.
        float hammerRotation = Math.min(mProjectile.getRotation() + speedSpin, 180f);

        mProjectile.setRotation(hammerRotation);

        // Shadow scale falls from 1 at 0° through 0 at 90° to −1 at 180°, mirroring it; e.g. 45°
        // gives 0.5.
        float shadowScaleX = 1f - Math.abs(hammerRotation) / 90f;

        mProjectileShadow.setScaleX(shadowScaleX);


        // Stops the per-frame callback once the half turn is complete.
        if (hammerRotation == 180f || shadowScaleX == -1f)
            unschedule("updateHammerPositionInLand");
    }

    @Override
    public void updateGamePlay(float dt) {
        super.updateGamePlay(dt);
    }

    @Override
    public void updateScoreBoard(float dt) {
        float score = getScoreValue();

        // The label is left unchanged when the score is negative.
        if (score >= 0f)
        {
            // One decimal place; String.format uses the default locale, so the separator may be a
            // comma.
            String strScore = String.format("%.1f", score);
            mScoreBoardLabel.setString(strScore);
        }
    }

    @Override
    public float getScoreValue() {


        float scoreInMeters;


        // A positive final score takes priority. Otherwise the live hammer distance past the line,
        // clamped at 0, is converted from pixels to meters.
        if (mFinalScore > 0f) {
            scoreInMeters = mFinalScore;
        } else {

            float distance = hammerDistancePastFromEndLine();

            if (distance < 0f)
                distance = 0f;

            scoreInMeters = Utils.getInstance().metersForPixels(distance);
        }


        return scoreInMeters;
    }

    /**
     * Organiza o carregamento dos sons de martelo
     */
    @Override
    public void preloadSounds(SoundEngine pEngine){
        // Parent sounds load first, then both hammer effects; unloadSounds releases the same two
        // ids.
        super.preloadSounds(pEngine);

        pEngine.preloadEffect(CCDirector.theApp, R.raw.hammer_launch);
        pEngine.preloadEffect(CCDirector.theApp, R.raw.hammer_land);
    }

    @Override
    public void unloadSounds(SoundEngine pEngine){
        super.unloadSounds(pEngine);

        pEngine.releaseSound(R.raw.hammer_launch);
        pEngine.releaseSound(R.raw.hammer_land);
    }


    /**
     * Reproduz o som do lancamento do martelo
     */
    public void playHammerLaunchSound() {
        // Played from launchProjectile(float).
        playSoundEffect(R.raw.hammer_launch);
    }

    /**
     * Reproduz o som da queda do martelo no chao
     */
    public void playHammerLandSound() {
        // Played from projectileLand.
        playSoundEffect(R.raw.hammer_land);
    }

    @Override
    public void onPressed(Button sender) {
        super.onPressed(sender);
    }

    @Override
    public void onRelease(Button sender) {
        super.onRelease(sender);
    }


}
