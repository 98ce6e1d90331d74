/*
 * Tutorial for the long-swimming game. It loops four jpeg frames one second apart until a touch
 * starts the game, and scene returns the started game scene directly when isTutorial is false.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameLongSwimming;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class TutorialLongSwimming extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialLongSwimming layer = new TutorialLongSwimming();
			scene.addChild(layer);
		}
		else {
			// No tutorial: the started game scene is returned as is.
			scene = GameLongSwimming.scene().startGame();
		}

		return scene;
	}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameLongSwimming.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalityLongSwimming;
		}

	@Override
		public List<CCNode> getFrames() {
			// List order is display order, and four frames form a four-second loop. For example,
			// counter value 6 gives 6 mod 4 = 2, the third image.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameLongSwim/tutorialLongSwim1", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameLongSwim/tutorialLongSwim2", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameLongSwim/tutorialLongSwim3", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameLongSwim/tutorialLongSwim4", "jpeg")));
			return frames;
		}

}
