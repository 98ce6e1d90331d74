/*
 * Tutorial for the triple-jump game. It loops seven jpeg frames one second apart until a touch
 * starts the game, and scene returns the started game scene directly when isTutorial is false.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameTripleJump;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class TutorialTripleJump extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialTripleJump layer = new TutorialTripleJump();
			scene.addChild(layer);
		}
		else {
			// No tutorial: the started game scene is returned as is.
			scene = GameTripleJump.scene().startGame();
		}

		return scene;
	}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameTripleJump.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalityTripleJump;
		}

	@Override
		public List<CCNode> getFrames() {
			// List order is display order, and seven frames form a seven-second loop whose first
			// image lasts two seconds on the first pass. For example, counter value 9 gives 9 mod
			// 7 = 2, the third image.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump1", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump2", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump3", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump4", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump5", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump6", "jpeg")));
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameTripleJump/tutorialTripleJump7", "jpeg")));
			return frames;
		}

}
