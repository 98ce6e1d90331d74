/*
 * Tutorial for the run-with-obstacles game. It loops three jpeg frames one second apart until a
 * touch starts the game, and scene returns the started game scene directly when isTutorial is
 * false.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameRunWithObstacles;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class TutorialRunWithObstacles extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialRunWithObstacles layer = new TutorialRunWithObstacles();
			scene.addChild(layer);
		}
		else {
			// No tutorial: the started game scene is returned as is.
			scene = GameRunWithObstacles.scene().startGame();
		}

		return scene;
	}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameRunWithObstacles.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalityRunWithObstacles;
		}

	@Override
		public List<CCNode> getFrames() {
			// List order is display order, and three frames form a three-second loop. For example,
			// counter value 4 gives 4 mod 3 = 1, the second image.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameRunWithObstacles/tutorialRunWithObstacles1", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameRunWithObstacles/tutorialRunWithObstacles2", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameRunWithObstacles/tutorialRunWithObstacles3", "jpeg")));
			return frames;
		}

}
