/*
 * Distance-jump game built on the shared jump dynamic. initGameParams sets a one-lap track,
 * initScenario adds the sand box, take-off line, ruler and pole, and each updateGamePlay tick
 * checks whether the runner crossed the line without jumping. A button press calls jump only when
 * canJump allows it; jump boosts the velocity by 15%, and jumpDidFinish decides between a miss and
 * a landing in the sand. The flags mJumped and mMissed are shared by these steps and by
 * getScoreValue, which turns the distance past the line into meters, or -1 after a miss.
 */
package br.com.pelrerel.olimpiada.phone.games;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.dynamics.BaseDynamic;
import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterJump;
import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterMovement;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

//--------------------------------------------------------------------------------------------------
public class GameDistanceJump extends DynamicCharacterJump implements Button.ButtonListener {

    /**
     * Multiplier applied in jump() after the base jump, e.g. a velocity of 10 becomes 11.5.
     */
    public static float INCREASE_VELOCITY_JUMP_FACTOR = 1.15f;
    /**
     * Static, so a change affects every instance built afterwards; it is copied into mTrackLength
     * in initGameParams.
     */
    public static int sTrackLength = 500;

    protected CCSprite mSandBox;
    protected SpriteAnimated mSandCloud;
    /**
     * Set when a jump lands past the take-off line, which stops updateGamePlay from treating the
     * crossing as a run-through miss.
     */
    protected boolean mJumped = false;
    /**
     * Set by missedTheJump; it makes the score -1, swaps the celebration animation for the sad run
     * and silences the crowd sound.
     */
    protected boolean mMissed = false;


    //--------------------------------------------------------------------------------------------------
    public static GameScene scene()
        {
        GameScene scene = GameScene.node();
        DynamicCharacterMovement layer = new GameDistanceJump();
        scene.setGame(layer);
        return scene;
        }

    //--------------------------------------------------------------------------------------------------
    protected GameDistanceJump()
        {
        // Starting on the ground lets canJump return true once the runner has speed.
        mIsJumping = false;
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void initGameParams()
        {
        super.initGameParams();
        mModality = ModalitiesManager.Modality.ModalityDistanceJump;
        mTrackLength = sTrackLength;
        mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
        mNumberLaps = 1; // Somente 1 "volta" para terminar a cena.
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public SpriteAnimated spriteForCharacterJumping()
        {
        return characterSprite(mUtils.getAsset("character/characterDistanceJumping"),
            13, 5, false);
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void initDistanceMarkers()
        {
        // Nao ha'markers
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void initEndRoadLines()
        {
        // Nao ha'linhas de chegada
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void initScenario()
        {
        super.initScenario();

        // Adicionando o objetos estaticos na cena
        initSandBox();
        initSandAnimation();
        }

    //--------------------------------------------------------------------------------------------------
    public void initSandBox()
        {
        mSandBox = CCSprite.sprite(mUtils.getAsset("gameJumpSandBox"));
        mSandBox.setAnchorPoint(CGPoint.zero());
        // The box's left edge sits one tenth of the track past the start, e.g. the pixel length of
        // 50 m for a 500 m track, with its bottom at the track's origin y.
        mSandBox.setPosition(CGPoint.make(mCharacterInitialPosition.x + mTrackLengthInPixels / 10.0f, mTrackRect.origin.y));
        addChild(mSandBox, 50);

        CCSprite lineOfEndJump = CCSprite.sprite(mUtils.getAsset("gameJumpLine"));
        lineOfEndJump.setAnchorPoint(CGPoint.make(0, 0.5f));
        // The take-off line is anchored at its left-middle point, on the sand box's left edge;
        // this x is the reference for every distance.
        lineOfEndJump.setPosition(getEndLinePosition());
        addChild(lineOfEndJump, 50);

        // The ruler and pole read mSandBox's position and size, so they must come after it is
        // placed.
        initRuler();
        initPole();
        }

    //--------------------------------------------------------------------------------------------------
    public void initSandAnimation()
        {
        mSandCloud = SpriteAnimated.sprite(mUtils.getAsset("sand"),
            19, 5, true);
        mSandCloud.setVisible(false);
        addChild(mSandCloud, 51);
        }

    public CGPoint getEndLinePosition()
        {
        // Left edge of the sand box, halfway up its height.
        return CGPoint.make(mSandBox.getPosition().x, mSandBox.getPosition().y + this.mSandBox.getBoundingBox().size.height / 2f);
        }

    //--------------------------------------------------------------------------------------------------
    public void initPole()
        {
        CCSprite pole = CCSprite.sprite(mUtils.getAsset("gameJumpPole"));
        pole.setAnchorPoint(CGPoint.make(0.0f, 0.0f));

        // Offsets go through mUtils.getValue so they scale with the screen, like the other pixel
        // constants here.
        pole.setPosition(CGPoint.make(mSandBox.getPosition().x + mUtils.getValue(147),
            mSandBox.getPosition().y + mSandBox.getBoundingBox().size.height - mUtils.getValue(10)));

        addChild(pole, 50);
        }

    //--------------------------------------------------------------------------------------------------
    public void initRuler()
        {
        // Seven ruler segments laid left to right.
        int metersRuler = 7;
        CGPoint position = CGPoint.make(mSandBox.getPosition().x + mUtils.getValue(70),
            mSandBox.getPosition().y + mSandBox.getBoundingBox().size.height - mUtils.getValue(6));

        CCSprite ruler;

        for (int i = 0; i < metersRuler; i++)
            {
            ruler = CCSprite.sprite(mUtils.getAsset("gameJumpRuler"));
            ruler.setAnchorPoint(CGPoint.zero());
            ruler.setPosition(position);

            // Each segment starts getValue(10) before the previous one ends, so neighbours overlap
            // slightly.
            position.x += ruler.getBoundingBox().size.width - mUtils.getValue(10);
            addChild(ruler, 50);
            }
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public boolean canJump()
        {
        // A jump needs the runner on the ground, moving with positive velocity, and not yet past
        // the line as measured by distancePastFromEndLine.
        return !mIsJumping && !(mVelocity <= 0) && !(distancePastFromEndLine() > 0);
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public float getSpeedForCharacter()
        {
        // While the jump animation shows, it plays at a fixed speed of 1.0 instead of the running
        // speed.
        if (mSpritesGroup.isShowingSprite(CharacterAnimationJumping))
            {
            return 1.0f;
            }
        else
            {
            return super.getSpeedForCharacter();
            }
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void updateGamePlay(float dt)
        {
        super.updateGamePlay(dt);

        // Crossing the line on the ground without a finished jump counts as a foul; the
        // celebrating-state check skips this once the run has reached that state.
        if (distancePastFromEndLine() > 0 && !mIsJumping && !mJumped && (this.mGameState != BaseDynamic.GameState.GameStateCelebrating))
            {
            missedTheJump();
            }
        }

    //--------------------------------------------------------------------------------------------------
    public void missedTheJump()
        {
        mMissed = true;
        mSpritesGroup.showSprite(CharacterAnimationRunningSad);

        // Both branches show the same label at the same scaled size; only the log tells a landing
        // before the sand after a jump from a run through the line.
        if (isCharacterBeforeSandBox() && mJumped)
            {
            //Errou o ponto de impulsao
            PinutsLog.d(this, "missedTheJump: Insufficient Jump!");
            initScoreBoardLabel("Queimou", mUtils.getValue(30));
            }
        else
            {
            PinutsLog.d(this, "missedTheJump: Burned The Jump!");
            initScoreBoardLabel("Queimou", mUtils.getValue(30));
            }

        // Because mMissed is already true, the celebration resolves to the sad running animation.
        showCharacterCelebrating();
        }

    //--------------------------------------------------------------------------------------------------
    public float distancePastFromEndLine()
        {
        return mSpritesGroup.getCurrentSprite().getPosition().x - getEndLinePosition().x + 10;
        }

    //--------------------------------------------------------------------------------------------------
    public boolean isCharacterBeforeSandBox()
        {
        return mSpritesGroup.getCurrentSprite().getPosition().x < this.mSandBox.getPosition().x;
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void jumpDidFinish(float dt)
        {
        super.jumpDidFinish(dt);

        // Velocity is cut to a fifth on every landing, including landings short of the line.
        resetTheVelocity(dt);
        // A landing at or before the threshold changes nothing more; the runner may jump again or
        // later trigger the foul in updateGamePlay.
        if (distancePastFromEndLine() > 0)
            {
            mJumped = true;

            if (isCharacterBeforeSandBox())
                {
                missedTheJump();
                }
            else
                {
                playSandSound();
                showSandAnimation();
                // Second cut on a good landing, so the velocity ends at a twenty-fifth of its
                // value before landing.
                resetTheVelocity(dt);
                showCharacterCelebrating();
                }
            }
        }

    //--------------------------------------------------------------------------------------------------
    public void showSandAnimation()
        {
        CGPoint position = mSpritesGroup.getCurrentSprite().getPosition();

        // The cloud is placed at the character, lowered by a tenth of its own height.
        position.y -= mSandCloud.getBoundingBox().size.height / 10;

        mSandCloud.setPosition(position);
        mSandCloud.setVisible(true);
        // The cloud is made visible and given speed 1.0.
        mSandCloud.setSpeed(1.0f);
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void jump()
        {
        super.jump();

        // The boost is applied after super.jump so it scales whatever velocity the base jump
        // leaves.
        mVelocity *= INCREASE_VELOCITY_JUMP_FACTOR;
        }

    //--------------------------------------------------------------------------------------------------
    public void resetTheVelocity(float dt)
        {
        // dt is not used; each call divides the current velocity by 5.
        mVelocity /= 5;
        }


    //--------------------------------------------------------------------------------------------------
    @Override
    public String getAnimationForCharacterCelebrating()
        {
        if (mMissed)
            {
            return CharacterAnimationRunningSad;
            }
        else
            {
            return super.getAnimationForCharacterCelebrating();
            }
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public float getJumpAnimationDuration()
        {
        // Fixed one-second jump animation, started with no delay (see
        // getDelayForStartJumpAnimation).
        return 1.0f;
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public float getDelayForStartJumpAnimation()
        {
        return 0.0f;
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void updateScoreBoard(float dt)
        {
        float score = this.getScoreValue();
        // A negative score (a miss) leaves the board text as it is, so the label set in
        // missedTheJump stays visible.
        if (score >= 0.0f)
            {
            String value = String.format("%.1f", score);
            mScoreBoardLabel.setString(value);
            }
        }

    //--------------------------------------------------------------------------------------------------
    @Override
    public float getScoreValue()
        {
        float score;
        float distance;

        if (mMissed)
            {
            score = -1.0f;
            }
        else
            {
            // Once mFinalScore is positive it is returned unchanged, so the shown score stops
            // following the character.
            if (mFinalScore > 0.0f)
                {
                score = mFinalScore;
                }
            else
                {
                distance = distancePastFromEndLine();
                // Before the threshold the distance is clamped, so the board reads 0.0 instead of
                // a negative number.
                if (distance < 0)
                    {
                    distance = 0;
                    }

                // The pixel distance past the line is converted to meters, and updateScoreBoard
                // formats it with one decimal.
                score = Utils.getInstance().metersForPixels(distance);
                }
            }

        return score;
        }

    //----------------------------------------------------------------------------------------------
    @Override
    public void playSoundForCelebrating()
        {
        // The crowd sound plays only for a valid jump.
        if (!mMissed)
            {
            super.playSoundEffect(R.raw.supporters_high);
            }
        }

    //----------------------------------------------------------------------------------------------
    @Override
    public int jumpSoundId()
        {
        return R.raw.distance_jump;
        }

    //----------------------------------------------------------------------------------------------
    @Override
    public void preloadSounds(SoundEngine s)
        {
        super.preloadSounds(s);
        // The sand effect is loaded next to the base sounds and released again in unloadSounds.
        s.preloadEffect(CCDirector.theApp, R.raw.sand);
        }


    //----------------------------------------------------------------------------------------------
    @Override
    public void unloadSounds(SoundEngine s)
        {
        super.unloadSounds(s);

        s.releaseSound(R.raw.sand);
        }


    public void playSandSound()
        {
        // Plays only when the character is at or past the sand box's left edge; the landing branch
        // in jumpDidFinish already ensures this.
        if (mSpritesGroup.getCurrentSprite().getPosition().x >= this.mSandBox.getPosition().x)
            {
            super.playSoundEffect(R.raw.sand);
            }
        }

    //--------------------------------------------------------------------------------------------------
    // Button Listener
    //--------------------------------------------------------------------------------------------------
    public void onPressed(Button button)
        {
        // The base handler runs first for every button; the jump check below applies only to the
        // jump button.
        super.onPressed(button);

        if (button == mButtonJump && canJump())
            {
            jump();
            }
        }

    //--------------------------------------------------------------------------------------------------
    public void onRelease(Button button)
        {
        super.onRelease(button);
        }
    }
