/*
 * Binds the base tutorial layer to the distance-jump game. scene either wraps a new tutorial layer
 * in a fresh scene or, when isTutorial is false, starts the game scene immediately. The layer
 * loops four jpeg frames one second apart until a touch launches the game.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameDistanceJump;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class TutorialDistanceJump extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialDistanceJump layer = new TutorialDistanceJump();
			scene.addChild(layer);
		}
		else {
			// No tutorial: the started game scene is returned as is.
			scene = GameDistanceJump.scene().startGame();
		}

		return scene;
	}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameDistanceJump.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalityDistanceJump;
		}

	@Override
		public List<CCNode> getFrames() {
			// List order is display order, and four frames make a four-second loop. For example,
			// counter value 5 gives 5 mod 4 = 1, the second image.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameDistanceJump/tutorialDistanceJump1", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameDistanceJump/tutorialDistanceJump2", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameDistanceJump/tutorialDistanceJump3", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameDistanceJump/tutorialDistanceJump4", "jpeg")));
			return frames;
		}

}
