/*
 * Tutorial for the swimming game. It alternates two jpeg frames one second apart until a touch
 * starts the game, and scene returns the started game scene directly when isTutorial is false.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameSwimming;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class TutorialSwimming extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialSwimming layer = new TutorialSwimming();
			scene.addChild(layer);
		}
		else {
			// No tutorial: the started game scene is returned as is.
			scene = GameSwimming.scene().startGame();
		}

		return scene;
	}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameSwimming.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalitySwimming;
		}

	@Override
		public List<CCNode> getFrames() {
			// With two frames, even counter values show the first image and odd values show the
			// second.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameSwim/tutorialSwim1", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameSwim/tutorialSwim2", "jpeg")));
			return frames;
		}

}
