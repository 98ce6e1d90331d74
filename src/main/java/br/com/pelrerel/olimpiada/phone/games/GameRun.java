/*
 * Builds the 100 m running race. The constructor resumes the director, sets the track parameters,
 * then lays out the screen. initTracks stores the near road's area in mTrackRect, and
 * initCharacterPosition uses it for the start point. The start lines, finish lines, distance
 * markers, foot supports and background objects are then placed from mTrackRect, the start point
 * and the track length in pixels. Scoring is a chronometer: updateScoreBoard adds each frame's dt,
 * the label shows it capped at 99.99, and getScoreValue reports the raw value.
 */
package br.com.pelrerel.olimpiada.phone.games;

import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterMovement;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.InfiniteBackground;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Corrida de 100m
 */
public class GameRun extends DynamicCharacterMovement implements Button.ButtonListener {

    /**
     * Creates a GameScene and attaches a new GameRun layer as its game.
     */
    public static GameScene scene() {

        GameScene cena = GameScene.node();
        GameRun layer = new GameRun();

        cena.setGame(layer);

        return cena;
    }

    protected GameRun() {

        // Garante que o director esteja rodando ao entrar nesse game.
        CCDirector.sharedDirector().resume();

        // Must come before prepareScreen, because initTracks writes into the mTrackRect allocated
        // here.
        initGameParams();

        prepareScreen();
    }
    /**
     * Distância da prova de corrida em metros
     */
    public static int sTrackLength = 100;
    /**
     * Spacing in metres between logos, rails and distance markers.
     */
    public static int sLogosDistance = 10;
    public static int sRailsDistance = 8;
    public static int sMarkersDistance = 10;

    protected int mTrackLength;
    protected CGRect mTrackRect;
    protected float mChronometerClock;
    protected int mNumberMarkers;

    public void initGameParams() {

        mModality = ModalitiesManager.Modality.ModalityRun;

        mFileNameForBg = mUtils.getAsset("gameRunBg");

        mTrackLength = sTrackLength;
        mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
        mNumberLaps = 1;

        // Integer division: 100 / 10 gives 10 markers.
        mNumberMarkers = mTrackLength/sMarkersDistance;

        mTrackRect = new CGRect();
    }

    @Override
    public void initScenario() {
        super.initScenario();

        initMiscelaneousObjects();
        initRoadLines();
        initFootSupports();
        initDistanceMarkers();
    }

    /**
     * Adiciona três suportes de pé atrás da posição inicial do personagem, em escalas decrescentes.
     */
    public void initFootSupports() {

        CCSprite footSupport1 = CCSprite.sprite(mUtils.getAsset("gameRunFootSupport"));
        CCSprite footSupport2 = CCSprite.sprite(mUtils.getAsset("gameRunFootSupport"));
        CCSprite footSupport3 = CCSprite.sprite(mUtils.getAsset("gameRunFootSupport"));

        // Each support sits further left and lower than the previous one, in offsets scaled by
        // getValue.
        footSupport1.setPosition(CGPoint.make(mCharacterInitialPosition.x - mUtils.getValue(75), mCharacterInitialPosition.y - mUtils.getValue(85)));
        footSupport2.setPosition(CGPoint.make(mCharacterInitialPosition.x - mUtils.getValue(60), mCharacterInitialPosition.y - mUtils.getValue(55)));
        footSupport3.setPosition(CGPoint.make(mCharacterInitialPosition.x - mUtils.getValue(45), mCharacterInitialPosition.y - mUtils.getValue(35)));

        footSupport1.setScale(1.f);
        footSupport2.setScale(0.8f);
        footSupport3.setScale(0.7f);

        // Adding the smallest first draws the full-size support on top of the others.
        addChild(footSupport3);
        addChild(footSupport2);
        addChild(footSupport1);
    }

    public void initDistanceMarkers() {

        // Converts the pixel length back to metres for the label text.
        float trackLength = Utils.getInstance().metersForPixels(mTrackLengthInPixels);

        for (int i = 0; i < mNumberMarkers; i++) {

            // Labels read (i+1) times the truncated step. With 100 m and 10 markers they read 10m,
            // 20m, up to 100m.
            CCLabel label = CCLabel.makeLabel(String.valueOf((i+1)*((int)(trackLength/mNumberMarkers))) + "m",
                                              "Marker Felt", mUtils.getValue(16));

            label.setColor(ccColor3B.ccc3(64, 64, 64));

            CCSprite markerSpr = CCSprite.sprite(mUtils.getAsset("gameRunMileStone"));
            // Marker i sits (i+1)/mNumberMarkers of the track beyond the start, so the last one
            // lands on the finish.
            CGPoint point = new CGPoint();

            // Calculando a posição X
            point.x = mCharacterInitialPosition.x + ((i+1)*mTrackLengthInPixels)/mNumberMarkers;
            point.y = mTrackRect.origin.y - mUtils.getValue(4f);
            markerSpr.setPosition(point);

            label.setPosition(CGPoint.make(point.x - mUtils.getValue(7f), point.y + mUtils.getValue(14f)));

            // Adicionando os objetos:
            addChild(markerSpr, 51);
            // Z order 51 matches the nearest grass layer.
            addChild(label, 51);
        }

    }

    /**
     * Five scrolling layers stacked bottom to top: grass 1, road 1, grass 2, road 2, grass 3. Each
     * starts at the top of the one below, with overlaps of 8 and 5 scaled units.
     */
    @Override
    public void initTracks() {

        // Grama 1 (mais proxima)
        InfiniteBackground infiniteBg1 = new InfiniteBackground();
        InfiniteBackground infiniteBg2 = new InfiniteBackground();
        InfiniteBackground infiniteBg3 = new InfiniteBackground();

        // Pista 1 (mais proxima)
        InfiniteBackground infiniteBg4 = new InfiniteBackground();
        InfiniteBackground infiniteBg5 = new InfiniteBackground();

        infiniteBg3.setLayer(this, mUtils.getAsset("gameRunGrass3"));
        infiniteBg5.setLayer(this, mUtils.getAsset("gameRunRoad2"));
        infiniteBg2.setLayer(this, mUtils.getAsset("gameRunGrass2"));
        infiniteBg4.setLayer(this, mUtils.getAsset("gameRunRoad1"));
        infiniteBg1.setLayer(this, mUtils.getAsset("gameRunGrass1"));

        // Empilha grama e pista de baixo para cima, cada uma a partir do topo da anterior.

        infiniteBg1.setPosition(CGPoint.make(0f, 0f));
        infiniteBg4.setPosition(CGPoint.make(0f, infiniteBg1.getPosition().y + infiniteBg1.getBoundingBox().size.height - mUtils.getValue(8f)));
        infiniteBg2.setPosition(CGPoint.make(0f, infiniteBg4.getPosition().y + infiniteBg4.getBoundingBox().size.height - mUtils.getValue(5f)));
        infiniteBg5.setPosition(CGPoint.make(0f, infiniteBg2.getPosition().y + infiniteBg2.getBoundingBox().size.height - mUtils.getValue(5f)));
        infiniteBg3.setPosition(CGPoint.make(0f, infiniteBg5.getPosition().y + infiniteBg5.getBoundingBox().size.height));

        // Each layer gets its own delay factor, from -0.25 for the lowest grass to 1 for the upper
        // road.
        infiniteBg3.setDelayFactor(0.5f);
        infiniteBg5.setDelayFactor(1.f);
        infiniteBg2.setDelayFactor(0.25f);
        infiniteBg4.setDelayFactor(0f);
        infiniteBg1.setDelayFactor(-0.25f);

        // Adicionando os objetos:
        mInfiniteBgs.add(infiniteBg1);
        mInfiniteBgs.add(infiniteBg2);
        mInfiniteBgs.add(infiniteBg3);
        mInfiniteBgs.add(infiniteBg4);
        mInfiniteBgs.add(infiniteBg5);

        infiniteBg1.setZOrder(51);

        // A área da pista é a da pista 1 (mais proxima).
        mTrackRect.origin = infiniteBg4.getPosition();
        // Later layout reads the track position and size from here, so initTracks must run before
        // them.
        mTrackRect.size = infiniteBg4.getBoundingBox().size;
    }

    @Override
    public void initCharacterPosition() {

        CGSize s = CCDirector.sharedDirector().winSize();
        // The runner starts a third of the way across the screen, 32 scaled units above the top of
        // the near road.
        mCharacterInitialPosition = CGPoint.make(s.width/3f, mTrackRect.origin.y + mTrackRect.size.height + mUtils.getValue(32f));
    }

    public void initRoadLines() {

        initBeginRoadLines();
        initEndRoadLines();
    }

    public void initBeginRoadLines() {

        CCSprite line1 = CCSprite.sprite(mUtils.getAsset("gameRunLine1"));

        // Sprites are centred by default, so adding half the width puts the line's left edge at
        // the start x.
        float y = mTrackRect.origin.y + line1.getBoundingBox().size.height/2.f + 1.f;
        float x = mCharacterInitialPosition.x + line1.getBoundingBox().size.width/2.f;

        line1.setPosition(CGPoint.make(x, y));

        addChild(line1, 50);
    }

    public void initEndRoadLines() {

        CCSprite line2 = CCSprite.sprite(mUtils.getAsset("gameRunLine2"));
        CCSprite lineCurve = CCSprite.sprite(mUtils.getAsset("gameRunLineCurve"));
        CCSprite camera2 = CCSprite.sprite(mUtils.getAsset("gameRunCamera2"));
        CCSprite camera1 = CCSprite.sprite(mUtils.getAsset("gameRunCamera1"));

        float y = mTrackRect.origin.y + line2.getBoundingBox().size.height/2.f + 1.f;
        // With anchor (1, 0.5), line2 ends at x and begins where the track length is reached.
        // lineCurve ends just left of it. The cameras sit 45 unscaled points on either side.
        float x = mCharacterInitialPosition.x + mTrackLengthInPixels + line2.getBoundingBox().size.width;

        line2.setAnchorPoint(CGPoint.make(1.f, 0.5f));
        lineCurve.setAnchorPoint(CGPoint.make(1.f, 0.5f));

        line2.setPosition(CGPoint.make(x, y));
        camera2.setPosition(CGPoint.make(x - 45f, mTrackRect.origin.y + camera2.getBoundingBox().size.height/2f + mTrackRect.size.height));
        camera1.setPosition(CGPoint.make(x + 45f, mTrackRect.origin.y + camera1.getBoundingBox().size.height/4f));
        lineCurve.setPosition(CGPoint.make(x - line2.getBoundingBox().size.width, y));

        // Adicionando os objetos
        addChild(line2, 50);
        addChild(lineCurve, 50);
        // Z order 49 puts camera2 behind the road lines and 51 puts camera1 in front.
        addChild(camera2, 49);
        addChild(camera1, 51);
    }

    public void initMiscelaneousObjects() {

        // A correction of 25 gives a factor of 0.75, so finalX covers three quarters of the track
        // in pixels.
        float moveCorrection = 25.f;
        float correctionFactor = (100.f-moveCorrection)/100.f;

        float x = mCharacterInitialPosition.x;
        float y = mTrackRect.origin.y + mTrackRect.size.height;

        float finalX = mTrackLengthInPixels*correctionFactor;

        List<Pair<String, CGPoint>> paraxableObjs = new ArrayList<Pair<String, CGPoint>>();

        // Logo count scales with getValue. At a scale of 1 it is 100 / 10 = 10 logos, spaced
        // finalX / 10 apart.
        int total = (int)(mTrackLength*mUtils.getValue(1.f)/sLogosDistance);

        for (int i = 0; i < total; i++) {

            paraxableObjs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunLogo1"), CGPoint.make(i*finalX/total + x, y)));
        }

        paraxableObjs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunLogo2"), CGPoint.make(mUtils.getValue(100) + x, y - mUtils.getValue(5))));

        total = (int)(mTrackLength*mUtils.getValue(1.f)/sRailsDistance);

        for (int i = 0; i < total; i++) {

            // Rails start at half the runner's x and are spread over the full track length, 40
            // scaled units above the track top.
            paraxableObjs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunRail"), CGPoint.make((x/2.f + i*mTrackLengthInPixels/total), mUtils.getValue(40f) + y)));
        }

        paraxableObjs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunPole1"), CGPoint.make(x + finalX + mUtils.getValue(150f), mUtils.getValue(7.5f) + y)));
        paraxableObjs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunLogo3"), CGPoint.make(x + finalX + mUtils.getValue(225f), mUtils.getValue(7.5f) + y)));
        paraxableObjs.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunPole1"), CGPoint.make(x + finalX + mUtils.getValue(430f), mUtils.getValue(7.5f) + y)));

        for (Pair<String, CGPoint> pairs : paraxableObjs) {

            CCSprite spr = CCSprite.sprite(pairs.first);
            // The tag is the height above the track top divided by 5, plus 25. A logo at the track
            // top gets 25. At a scale of 1, a rail at 40 gets 33 and logo 2 at -5 gets 24.
            spr.setTag((int) ((pairs.second.y - y)/5.f + moveCorrection));
            // A zero anchor makes each stored point the sprite's bottom-left corner.
            spr.setAnchorPoint(CGPoint.zero());
            spr.setPosition(pairs.second);

            mParaxableObjs.add(spr);
            addChild(spr, ORDER_BACKGROUND);
        }
    }

    /** CHRONOMETER **/

    @Override
    public float getScoreValue() {
        return mChronometerClock;
    }

    @Override
    public void updateScoreBoard(float dt) {

        // Accumulates frame time only while the scoreboard is being updated.
        mChronometerClock += dt;

        mScoreBoardLabel.setString(textForChronometer());
    }

    public String textForChronometer() {

        // Chegou no maior valor possível. Parar por aqui.
        if (mChronometerClock >= 100) {
            return "99.99";
        }

        return String.format("%.2f", mChronometerClock);
    }

    @Override
    public void onPressed(Button button) {

        super.onPressed(button);
    }

    @Override
    public void onRelease(Button button) {
        super.onRelease(button);
    }
}
