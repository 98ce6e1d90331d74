/*
 * Plays the triple jump on top of the distance-jump game: one press starts three hops, with a
 * frozen pause before the second and the third. jump starts the sequence and schedules pauseTime.
 * During a pause the run buttons are off and the velocity is zero, and a jump press goes through
 * intermediateJump to continueJump. continueJump restores the saved velocity, less a penalty that
 * grows with the length of the pause. Without a press, cancelJump acts after two seconds: it
 * misses the jump past the end line and continues on its own otherwise. mJumpCount, mJumpTimes and
 * mLastPauseTime hold the sequence state, and jumpDidFinish resets them.
 */
package br.com.pelrerel.olimpiada.phone.games;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterMovement;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Triplet;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class GameTripleJump extends GameDistanceJump implements Button.ButtonListener {
	public static int sTrackLength = 550;
	
	protected float mJumpVelocity;

	protected float mInitialJumpVelocity;
	/**
	 * 0 while idle, otherwise the current hop from 1 to 3; canJump requires 0.
	 */
	protected int mJumpCount = 0;

	protected Triplet<Long, Long, Long> mJumpTimes;
	/**
	 * Non-null only during a pause, and getSpeedForCharacter and intermediateJump use it as the
	 * pause flag.
	 */
	protected Long mLastPauseTime;

	public float INCREASE_VELOCITY_TRIPLE_JUMP_FACTOR = 1.f;
	public static final float MAX_PAUSE_TIME = 2.f;
	public static final float MAX_PENALTY = 0.30f;
	/**
	 * Field initializers run in order, so this takes the factor's value 1.0 at construction, and
	 * later changes to the factor do not reach it.
	 */
	public final float MIN_PENALTY = INCREASE_VELOCITY_TRIPLE_JUMP_FACTOR;

	protected GameTripleJump() {
    	super();
	}

    public static GameScene scene() {
    	GameScene scene = GameScene.node();
        DynamicCharacterMovement layer = new GameTripleJump();
        scene.setGame(layer);
        return scene;
    }
    
    @Override
	public void initGameParams() {
		super.initGameParams();
		mModality = ModalitiesManager.Modality.ModalityTripleJump;
		mTrackLength = sTrackLength;
        mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
        mNumberLaps = 1;
	}
    
    @Override
	public CGPoint getEndLinePosition() {
		return CGPoint.make(mSandBox.getPosition().x - mSandBox.getBoundingBox().size.width + 260.f - mUtils.getValue(5), mSandBox.getPosition().y + mSandBox.getBoundingBox().size.height / 2);
	}
    
	@Override
	public SpriteAnimated spriteForCharacterJumping() {
		return characterSprite(mUtils.getAsset("character/characterTripleJumping"), 24, 6, false);
	}
    
	
	@Override
	public float getJumpAnimationDuration() {
		return -1.f;
	}
    
    public void startTripleJump() {
		PinutsLog.d(this, "startTripleJump -> " + mVelocity);
		// The second and third timestamps stay -1 until continueJump records them.
		mJumpTimes = new Triplet<Long, Long, Long>(System.currentTimeMillis(), -1L, -1L);
		mLastPauseTime = null;
		mJumpCount++;
		// Saved before any pause so that continueJump can restore it after zeroing.
		mInitialJumpVelocity = mVelocity;
		schedule("pauseTime", getJumpInterval(), 1);
	}
	
	
	
	public void pauseTime(float dt) {
		PinutsLog.d(this, "pauseTime: " + dt);
		// Once the jump is missed, nothing is frozen.
		if (!mMissed) {
			mLastPauseTime = System.currentTimeMillis();
			mButtonRun1.setIsTouchEnabled(false);
			mButtonRun2.setIsTouchEnabled(false);
			mVelocity = 0;
			// Gives the player two seconds to press before cancelJump decides.
			schedule("cancelJump", MAX_PAUSE_TIME, 1);
		}
	}
	
	public void continueJump(float dt) {
		PinutsLog.d(this, "continueJump ( " + mMissed + " ): " + dt + " | JUMP: " + mJumpCount);
		// Drops the pending timeout so that a pressed continue is not followed by cancelJump.
		unschedule("cancelJump");
		if (!mMissed) {
			mButtonRun1.setIsTouchEnabled(true);
			mButtonRun2.setIsTouchEnabled(true);

			mJumpCount++;

			switch (mJumpCount) {
			case 2:
				mJumpTimes.second = System.currentTimeMillis();
				punishVelocity(mJumpTimes.second - mLastPauseTime);
				schedule("pauseTime", getJumpInterval(), 1);
				playSoundEffect(R.raw.triple_jump_2);
				break;
			case 3:
				mJumpTimes.third = System.currentTimeMillis();
				punishVelocity(mJumpTimes.third - mLastPauseTime);
				// The third hop ends the sequence through jumpDidFinish after 1 s.
				schedule("jumpDidFinish", getJumpInterval(), 1);
				playSoundEffect(R.raw.triple_jump_3);
				break;
			}

			mLastPauseTime = null;
			// The restore comes after punishVelocity, so the next hop runs at the reduced speed.
			mVelocity = mInitialJumpVelocity;
		}
	}
	
	public void cancelJump(float dt) {
		PinutsLog.d(this, "cancelJump: " + dt);
		
		// A timeout before the end line continues after about 2000 ms of pause, which gives a
		// penalty factor near 0.30.
		if (distancePastFromEndLine() > 0) {
			missedTheJump();
			PinutsLog.d(this, "Retarded Jump!");
		} else {
			continueJump(dt);
		}
	}
	
	public void punishVelocity(float diff) {
		// The factor falls linearly from 1.0 to 0.30 over 2000 ms: a diff of 0 gives 1.0, 1000
		// gives 0.65 and 2000 gives 0.30. Factors compound across pauses, so 10 with waits of 0
		// and 1000 ms becomes 6.5.
		float penalty = ((MIN_PENALTY - MAX_PENALTY) * (2000 - diff) / 2000) + MAX_PENALTY;
		PinutsLog.d(this, "DIFF: " + diff + " | PENALTY: " + penalty);
		mInitialJumpVelocity *= penalty;
	}
	
	@Override
	public boolean canJump() {
		// Blocks a new jump until jumpDidFinish resets the count.
		return super.canJump() && mJumpCount == 0;
    }
    
    @Override
	public float getSpeedForCharacter() {
		// A zero speed during a pause freezes the jumping animation along with the character.
		return mSpritesGroup.isShowingSprite(CharacterAnimationJumping) ? (mLastPauseTime != null ? 0.f : 1.f) : super.getSpeedForCharacter();
	}
    
    @Override
	public void updateGamePlay(float dt) {
		super.updateGamePlay(dt);
	}
	
	@Override
	public void jump() {
		PinutsLog.d(this, "jump -> " + mVelocity);
		super.jump();
		mVelocity *= INCREASE_VELOCITY_TRIPLE_JUMP_FACTOR;
		// Called after the velocity change so that mInitialJumpVelocity saves the adjusted value.
		startTripleJump();
	}
	
	public void intermediateJump() {
		PinutsLog.d(this, "intermediateJump");
		
		// A press during a pause continues the jump, and a press outside a pause past the end line
		// is a miss; any other press is ignored.
		if (mLastPauseTime != null) {
			continueJump(0);
		} else if (distancePastFromEndLine() > 0) {
			missedTheJump();
			PinutsLog.d(this, "Jumped Too Early!");
		}
	}
	
	@Override
	public void missedTheJump() {
		super.missedTheJump();	
	}
	
	@Override
	public void jumpDidFinish(float dt) {
		// Reset even after a miss so that the next jump can start; the super call runs only
		// without a miss.
		mJumpCount = 0;
		mJumpTimes = null;
		mLastPauseTime = null;
		if (!mMissed) {
			super.jumpDidFinish(dt);			
		}		
	}
    
    
	public float getJumpInterval() {
		float interval = 0;
		// Any other count gives 0.
		switch (mJumpCount) {
		case 1: interval = 0.75f; break;
		case 2: interval = 0.55f; break;
		case 3: interval = 1.f; break;			
		}
		return interval;
	}
    
    @Override
	public float getScoreValue() {
		float score = 0.f;
		// A miss scores -1. Otherwise the stored final score is used when positive, and failing
		// that the live distance past the end line in meters, clamped at 0.
		if (mMissed) {
			score = -1.f;
		} else if (mFinalScore > 0) {
			score = mFinalScore;
		} else {
			float pixelsForScore = distancePastFromEndLine();
			if (pixelsForScore < 0) pixelsForScore = 0;
			score = Utils.getInstance().metersForPixels(pixelsForScore);
		}
		return score;
	}
    
    @Override
	public void playSoundForCelebrating() {
    	if (!mMissed) {
    		super.playSoundEffect(R.raw.supporters_high);
    	}
	}

    
    @Override
	public int jumpSoundId() {
		return R.raw.triple_jump_1;
	}
	
	@Override
	public void preloadSounds(SoundEngine soundEngine) {
		super.preloadSounds(soundEngine);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.triple_jump_2);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.triple_jump_3);
	}
	
	@Override
	public void unloadSounds(SoundEngine soundEngine) {
		super.unloadSounds(soundEngine);
		soundEngine.releaseSound(R.raw.triple_jump_2);
		soundEngine.releaseSound(R.raw.triple_jump_3);
	}
	

	@Override
	public void onPressed(Button nodeClicked) {
		// The jump button is handled entirely here and never reaches super; other buttons go to
		// super.
		if (nodeClicked == mButtonJump) {
			if (canJump()) {
				jump();
			} else {
				intermediateJump();
			}
		} 
		else {
			super.onPressed(nodeClicked);	
		}
	}

	@Override
	public void onRelease(Button nodeClicked) {
		super.onRelease(nodeClicked);
	}
}
