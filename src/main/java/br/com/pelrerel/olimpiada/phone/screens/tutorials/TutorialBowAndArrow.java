/*
 * Binds the base tutorial layer to the bow-and-arrow game. scene either wraps a new tutorial layer
 * in a fresh scene or, when no tutorial is wanted, starts the game scene at once. The layer cycles
 * three jpeg frames one second apart until a touch launches the game.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameBowAndArrow;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class TutorialBowAndArrow extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialBowAndArrow layer = new TutorialBowAndArrow();
			scene.addChild(layer);
		}
		else {
			// No tutorial: the result of the game's own startGame is returned directly.
			scene = GameBowAndArrow.scene().startGame();
		}

		return scene;
	}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameBowAndArrow.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalityBowAndArrow;
		}

	@Override
		public List<CCNode> getFrames() {
			// List order is display order; with three frames, counter value n shows frame n mod 3.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameBowAndArrow/tutorialBowAndArrow1", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameBowAndArrow/tutorialBowAndArrow2", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameBowAndArrow/tutorialBowAndArrow3", "jpeg")));
			return frames;
		}

}
