/*
 * Adds a second lap to the swimming game, with a timed turn at the pool wall between the laps.
 * initGameParams sets two laps, and reachedTrackEnd starts the turn when mNumberLaps reads 1 after
 * the parent's handling. startTurn saves the velocity, swaps in a fixed one, blocks the swim
 * buttons, shows the turning animation and schedules stopTurn and turnButtons. Pressing the turn
 * button during GameStateTurningPool records the press time. stopTurn restores the saved velocity
 * and divides it by a penalty between 1 and 3 that grows with the delay of that press.
 */
package br.com.pelrerel.olimpiada.phone.games;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.dynamics.BaseDynamic;
import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterSwimming;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Natação longa: herda do GameSwimming e acrescenta uma segunda volta, com a virada do personagem
 * ao final da primeira.
 */
public class GameLongSwimming extends GameSwimming implements Button.ButtonListener {

    /**
     * Creates a GameScene and attaches a new GameLongSwimming layer as its game.
     */
    public static GameScene scene() {

        GameScene cena = GameScene.node();
        DynamicCharacterSwimming layer = new GameLongSwimming();

        cena.setGame(layer);

        return cena;
    }

    protected GameLongSwimming() { }

    protected Button mButtonTurn;

    /**
     * Distância da piscina em metros
     */
    public static int sTrackLength = 50;
    /**
     * The going correction is applied in initGameParams, and startTurn switches to the return one
     * for the second lap.
     */
    public static int sGoingCameraCorrection = 111;
    public static int sReturnCameraCorrection = 115;

    protected static final String CharacterAnimationTurning = "character_turning";
    protected float mInitialVelocity;
    protected long mTurnTime;
    protected long mTurnClickTime;
    /**
     * Bounds of the divisor that punishVelocity applies to mVelocity.
     */
    public static final float MIN_PENALTY = 1f;
    public static final float MAX_PENALTY = 3f;

    @Override
    public void initTapButtons() {
        super.initTapButtons();
        initTurnButton();
    }

    /**
     * The turn button is centred horizontally, a third of its own height above the bottom edge. It
     * keeps its screen position and is in the interaction list, so it starts disabled like the
     * other buttons.
     */
    public void initTurnButton() {

        mButtonTurn = new Button(mUtils.getAsset("buttons/buttonTurn"), this, false);
        mButtonTurn.setTag(2);
        mButtonTurn.mAreaSizeRatio = 0.2f;

        CGSize s = CCDirector.sharedDirector().winSize();
        float x = s.width/2;
        float y = mButtonTurn.getBoundingBox().size.height/3;

        mButtonTurn.setPosition(CGPoint.make(x, y));

        addChild(mButtonTurn, ORDER_MENU);
        mObjsToKeepPosition.add(mButtonTurn);
        mObjsToChangeUserInteration.add(mButtonTurn);

        // Os botões começam com a interação desabilitada.
        enableUserInteraction(false);
    }

    @Override
    public void initGameParams() {
        super.initGameParams();

        mModality = ModalitiesManager.Modality.ModalityLongSwimming;

        mTrackLength = sTrackLength;
        mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
        mCameraCorrection = sGoingCameraCorrection;

        mNumberLaps = 2;
    }

    @Override
    public void initCharacter() {
        super.initCharacter();

        // Animação da virada
        SpriteAnimated charSprite = characterSprite(mUtils.getAsset("character/characterTurningSwim"), 14, 5, true);

        // Only these three densities shift the anchor; any other screen type keeps the anchor
        // characterSprite set.
        switch(mUtils.getScreenType()) {
            case LDPI:
                charSprite.setAnchorPoint(-0.18f, 0.75f);
                break;
            case MDPI:
                charSprite.setAnchorPoint(-0.07f, 0.75f);
                break;
            case HDPI:
                charSprite.setAnchorPoint(0, 0.75f);
                break;
            default:
                break;
        }

        mSpritesGroup.addSprite(CharacterAnimationTurning, charSprite);
    }

    @Override
    public float getSpeedForCharacter() {

        // With no game state the result stays -1, and Math.min keeps it at -1. While the turning
        // sprite is showing, the animation speed is fixed at 1 whatever the velocity.
        float speed = -1;

        if (mGameState != null) {
            if (mSpritesGroup.isShowingSprite(CharacterAnimationTurning)) {
                speed = 1f;
            }
            else {
                speed = super.getSpeedForCharacter();
            }

        }

        return Math.min(speed, MAX_SPEED);
    }

    @Override
    public void reachedTrackEnd() {
        super.reachedTrackEnd();

        // Ao chegar ao final da primeira volta, inicia a virada do personagem.
        if (mNumberLaps == 1) {
            startTurn(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mButtonTurn.setIsTouchEnabled(true);
        mButtonTurn.setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        mButtonTurn.setIsTouchEnabled(false);
        mButtonTurn.setVisible(false);
    }

    /** Inicio da virada do personagem **/

    public void startTurn(float dt) {

        // Reference time that punishVelocity compares with mTurnClickTime.
        mTurnTime = System.currentTimeMillis();

        // Guarda a velocidade do personagem e usa uma velocidade fixa durante a virada
        mInitialVelocity = mVelocity;
        // The fixed turning velocity lasts until stopTurn puts the saved value back.
        mVelocity = 25;

        // Desabilita os botoes
        mButtonSwim1.setIsTouchEnabled(false);
        mButtonSwim2.setIsTouchEnabled(false);

        // Inicia a animacao da virada do personagem.
        mCameraCorrection = sReturnCameraCorrection;
        mGameState = BaseDynamic.GameState.GameStateTurningPool;
        SpriteAnimated charSprite = mSpritesGroup.showSprite(CharacterAnimationTurning);
        // The turning sprite is already shown here, so getSpeedForCharacter returns 1.
        charSprite.setSpeed(getSpeedForCharacter());

        playTurningSong();

        // Agendar para o fim da virada
        schedule("stopTurn", 0.75f, 1);

        // Rotacionar os botoes de natacao
        schedule("turnButtons", 0.075f, 10);

    }

    public void stopTurn(float dt) {

        // Retira a velocidade salva no personagem
        mVelocity = mInitialVelocity;
        mInitialVelocity = 0;

        // Passing 0 selects the penalty based on the timing of the turn press.
        punishVelocity(0);

        // Liberar os botoes
        mButtonSwim1.setIsTouchEnabled(true);
        mButtonSwim2.setIsTouchEnabled(true);

        // Para a animacao da virada e comeca nadar
        mGameState = BaseDynamic.GameState.GameStateSwimming;
        SpriteAnimated charSprite = mSpritesGroup.showSprite(CharacterAnimationSwimming);
        charSprite.setSpeed(getSpeedForCharacter());

        // The group's tag carries the return camera correction set in startTurn.
        mSpritesGroup.setTag(mCameraCorrection);
    }

    /**
     * Each call rotates both swim buttons 18 degrees counter-clockwise. Ten steps make a half
     * turn, matching the count of 10 passed by startTurn.
     */
    public void turnButtons(float dt) {
        mButtonSwim1.setRotation(mButtonSwim1.getRotation() - 18);
        mButtonSwim2.setRotation(mButtonSwim2.getRotation() - 18);
    }

    /**
     * Zero means the penalty comes from the press delay. For example, a press 250 ms after
     * mTurnTime gives 0.25 * 2 + 1 = 1.5. Without a press, mTurnClickTime is 0, the gap clamps to
     * 1000 and the penalty is 3. Any other value divides the velocity directly.
     */
    public void punishVelocity(float forcePenalty) {

        if (forcePenalty == 0) {
            float difference = Math.min(Math.abs(mTurnClickTime - mTurnTime), 1000);
            float penalty = difference/1000f * (MAX_PENALTY - MIN_PENALTY) + MIN_PENALTY;
            PinutsLog.d(this, "DIFF: " + difference + " | PENALTY: " + penalty);
            mVelocity /= penalty;
        }
        else {
            PinutsLog.d(this, "PENALTY: " + forcePenalty);
            mVelocity /= forcePenalty;
        }

    }

    /**
     * Sounds:
     */

    @Override
    public void preloadSounds(SoundEngine se) {
        super.preloadSounds(se);
        // The turning effect is preloaded here and released in unloadSounds.
        se.preloadEffect(CCDirector.theApp, R.raw.swim_turning);
    }

    @Override
    public void unloadSounds(SoundEngine se) {
        super.unloadSounds(se);
        se.releaseSound(R.raw.swim_turning);
    }

    public void playTurningSong()
    {
        super.playSoundEffect(R.raw.swim_turning);
    }

    @Override
    public void onPressed(Button button) {

        super.onPressed(button);

        // During the turn only the time of the latest press is kept. At any other moment, each
        // press divides velocity by MAX_PENALTY.
        if (button == mButtonTurn) {
            if (mGameState == BaseDynamic.GameState.GameStateTurningPool) {
                mTurnClickTime = System.currentTimeMillis();
            }
            else {
                punishVelocity(MAX_PENALTY);
            }
        }
    }

    @Override
    public void onRelease(Button button) {
        super.onRelease(button);
    }
}
