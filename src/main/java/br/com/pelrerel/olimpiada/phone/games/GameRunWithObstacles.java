/*
 * Runs a 100 m race with obstacles on top of the jumping dynamic: five obstacles are spread along
 * the track when the scenario is built, and every gameplay update checks the character against
 * them. A hit happens when the character passes within 10 pixels of an obstacle while on the
 * ground, or while in the air outside the middle of the jump. A hit halves the velocity, plays the
 * obstacle's collapse animation for 0.29 s and puts the game into the sad-after-jump state. The
 * sad running sprite appears at once on the ground, or after landing in the air, and the state
 * goes back to running one second later.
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

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GameRunWithObstacles extends DynamicCharacterJump implements Button.ButtonListener {
	public static int sTrackLength = 100;
	public static int sNumOfObstacles = 5;

	protected List<SpriteAnimated> mObstaclesList;
	protected SpriteAnimated mColapsingObstacle;
		
	public static GameScene scene() {
    	GameScene scene = GameScene.node();
        DynamicCharacterMovement layer = new GameRunWithObstacles();
        scene.setGame(layer);
        return scene;
    }
	
	protected GameRunWithObstacles() {
		super();
	}

	@Override
	public void initScenario() {
		super.initScenario();
		initObstacles();
	}
	
	@Override
	public void initGameParams() {
		super.initGameParams();
		mModality = ModalitiesManager.Modality.ModalityRunWithObstacles;
		mTrackLength = sTrackLength;
		mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
		mNumberLaps = 1;
		// Integer division, so any remainder of the track length beyond a multiple of
		// sMarkersDistance gets no marker.
		mNumberMarkers = mTrackLength / sMarkersDistance;
	}	

	@Override
	public SpriteAnimated spriteForCharacterJumping() {
		return characterSprite(mUtils.getAsset("character/characterJumpingObstacle"), 10, 4, false);
	}
	
	public SpriteAnimated obstacle(CGPoint position) {
		SpriteAnimated obstacle = SpriteAnimated.sprite(mUtils.getAsset("obstacles"), 3, 3, true);
		obstacle.setPosition(position);
		// Anchor (0, 1) makes the given position the obstacle's top-left corner.
		obstacle.setAnchorPoint(CGPoint.make(0, 1));
		// Speed 0 keeps the animation still until a collision sets speed 1, and repeat-once makes
		// the collapse play a single time.
		obstacle.setSpeed(0.0f);
		obstacle.setRepeatOnce(true);
	
		addChild(obstacle, 50);
		
		return obstacle;
	}
	
	public void initObstacles() {
		if (sNumOfObstacles > 0) {
			mObstaclesList = new ArrayList<SpriteAnimated>(sNumOfObstacles);
			
			CGSize screenSize = CCDirector.sharedDirector().winSize();
			// The first obstacle sits one screen width ahead of the start, and the rest follow at
			// an even integer spacing. For example, start x 100, width 480 and a 2000 px track
			// give first 580, last 2100 and spacing 304, so obstacles at 580, 884, 1188, 1492 and
			// 1796; the last one stops one spacing short of the track end.
			int firstObstaclePosition = (int) (mCharacterInitialPosition.x + screenSize.width);
			int lastObstaclePosition = (int) (mCharacterInitialPosition.x + mTrackLengthInPixels);
			int obstaclesSpace = (lastObstaclePosition - firstObstaclePosition) / sNumOfObstacles;
			int i = 0;
			for (; i < sNumOfObstacles; i++) {
				// Obstacles sit 10 scaled units below the character's starting y.
				CGPoint obstaclePoint = CGPoint.make(i * obstaclesSpace + firstObstaclePosition, mCharacterInitialPosition.y - mUtils.getValue(10));
				mObstaclesList.add(obstacle(obstaclePoint));				
			}
		}
	}
	
	@Override
	public void unloadScreen() {
		mObstaclesList.clear();
		super.unloadScreen();
	}

	@Override
	public float getDelayForStartJumpAnimation() {
		return 0;
	}
	
	@Override
	public float getJumpAnimationDuration() {
		return 0.6f;
	}

	// Call Back after Jump Animation Finished.
	@Override
	public void jumpDidFinish(float dt) {
		super.jumpDidFinish(dt);
		// When a hit happens in the air, checkCharacterCollision only sets the state, and the sad
		// animation waits until landing here.
		if (mGameState == BaseDynamic.GameState.GameStateSadAfterJump) {
			showSadAnimationForMissingAnObstacle();
		}
	}
	
	public boolean isColliding(SpriteAnimated obstacle) {
		boolean hadCollision = false;
		boolean isNearOfObstacle = true;

		// The ±10 window is in raw pixels and is not passed through mUtils.getValue.
		CGPoint characterPosition = mSpritesGroup.getCurrentSprite().getPosition();
		if (characterPosition.x < (obstacle.getPosition().x - 10) 
				|| characterPosition.x > (obstacle.getPosition().x + 10)) {
			isNearOfObstacle = false;
		}
		
		if (mIsJumping) {
			if (isNearOfObstacle) {
				long animationDurationInMiliseconds = (long) (getJumpAnimationDuration() * 1000);
				// With a 0.6 s jump this is 600 ms. A hit counts within 150 ms after
				// mJumpTimeWindow.first or within 100 ms before .second.
				hadCollision = isSuccessJump(System.currentTimeMillis(), animationDurationInMiliseconds/4, animationDurationInMiliseconds/6);
			}
		} else {
			// On the ground, being near an obstacle always counts as a hit.
			if (isNearOfObstacle) {
				hadCollision = true;
			}
		}
		
		return hadCollision;
	}
			
	public boolean isSuccessJump(long startJump, long initDalay, long endDelay) {
		// Returning true means a hit for isColliding: only a moment in the middle of
		// mJumpTimeWindow clears the obstacle. With a window of 1000–1600 and delays 150 and 100,
		// a moment of 1100 or 1550 is a hit and 1300 is not.
		return startJump < mJumpTimeWindow.first + initDalay || startJump > mJumpTimeWindow.second - endDelay;
	}
	
	public void checkCharacterCollision() {
		SpriteAnimated trashObstacle = null;				
		for (SpriteAnimated obstacle : mObstaclesList) {
			// Any obstacle already behind the character is marked for removal. If several are, the
			// last in list order wins, so at most one obstacle leaves the list per frame.
			if (obstacle.getPosition().x < mSpritesGroup.getCurrentSprite().getPosition().x) {
				trashObstacle = obstacle;
			}
			// The first hit in list order ends the loop. The hit obstacle replaces the passed one
			// as the one removed, so it cannot be hit twice.
			if (isColliding(obstacle)) {
				obstacle.resetAnimation();
				obstacle.setSpeed(1.0f);
				
				trashObstacle = obstacle;
				mColapsingObstacle = obstacle;

				punishTheVelocity();
				// After 0.29 s, stopObstacleToColapse freezes the collapse and plays the impact
				// sound through mColapsingObstacle, which is set just above.
				schedule("stopObstacleToColapse", .29f, 1);
				mGameState = BaseDynamic.GameState.GameStateSadAfterJump;
				// In the air, the sad animation is left to jumpDidFinish.
				if (!mIsJumping)
				{
					showSadAnimationForMissingAnObstacle();
				}
				break;
			}
		}
		
		if (trashObstacle != null) {
			// Removal waits until after the loop because removing from the list inside the
			// for-each would throw ConcurrentModificationException.
			mObstaclesList.remove(trashObstacle);
		}
	}
	
	public void stopObstacleToColapse(float dt) {
		mColapsingObstacle.setSpeed(0.0f);
		mColapsingObstacle = null;
		playObstacleSound();
	}

	public void punishTheVelocity() {
		// For example, 8 becomes 4, and two hits leave a quarter of the speed.
		mVelocity = mVelocity / 2;
	}
	
	
	@Override
	public void updateGamePlay(float dt) {
		super.updateGamePlay(dt);
		checkCharacterCollision();
	}
	
	public float timeTheCharacterStaySadWhenMiss() {
		return 1.f;
	}
	
	public void showSadAnimationForMissingAnObstacle() {
		mSpritesGroup.showSprite(CharacterAnimationRunningSad);
		schedule("restoreCharacterAnimationFromSad", timeTheCharacterStaySadWhenMiss(), 1);
	}
	
	public void restoreCharacterAnimationFromSad(float dt) {
		// The state only leaves sad-after-jump if nothing changed it during the sad second; any
		// other state is kept.
		if (mGameState == BaseDynamic.GameState.GameStateSadAfterJump)
		{
			mGameState = BaseDynamic.GameState.GameStateRunning;
		}
	}

	@Override
	public int jumpSoundId() {
		return R.raw.obstacle_jump;
	}
	
	@Override
	public void preloadSounds(SoundEngine soundEngine) {
		super.preloadSounds(soundEngine);
		soundEngine.preloadEffect(CCDirector.theApp, R.raw.obstacle);
	}
	
	@Override
	public void unloadSounds(SoundEngine soundEngine) {
		super.unloadSounds(soundEngine);
		soundEngine.releaseSound(R.raw.obstacle);
	}
		
	public void playObstacleSound() {
		super.playSoundEffect(R.raw.obstacle);		
	}
	
	@Override
	public void onPressed(Button nodeClicked) {
		super.onPressed(nodeClicked);
		// Every button first goes to super, and a jump-button press starts a jump only when
		// canJump allows it.
		if (nodeClicked == mButtonJump) {
			if (canJump()) {
				jump();
			}
		}
	}
	
	@Override
	public void onRelease(Button nodeClicked) {
		super.onRelease(nodeClicked);
	}

}
