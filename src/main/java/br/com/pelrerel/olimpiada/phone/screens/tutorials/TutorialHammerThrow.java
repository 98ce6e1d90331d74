/*
 * Tutorial for the hammer-throw game, with one still frame and a prompt label drawn without the
 * base class's box. scene returns either a new scene holding this layer or, when isTutorial is
 * false, the started game scene directly.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import br.com.pelrerel.olimpiada.phone.games.GameHammerThrow;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class TutorialHammerThrow extends BasicTutorialLayer {

	// Scene factory
	// -----------------------------------------------------------------------

	public static CCScene scene(boolean isTutorial) {
		CCScene scene;
		if (isTutorial) {
			scene = CCScene.node();
			TutorialHammerThrow layer = new TutorialHammerThrow();
			scene.addChild(layer);
		}
		else {
			scene = GameHammerThrow.scene().startGame();
		}

		return scene;
	}

	// Overrided methods
	// -----------------------------------------------------------------------
	
		@Override
		public void initBox() {
			if(mLabel == null){
				float fontSize = mUtils.getValue(25);
				mLabel = CCLabel.makeLabel("Toque na tela para jogar", "arial-black.ttf", fontSize);
				
				CGSize ws = CCDirector.sharedDirector().winSize();
				mLabel.setPosition(CGPoint.make(ws.width / 2, 3 * ws.height / 5 ));
				
				addChild(mLabel, 1);
			}
		}

	// Specific Methods
	// -----------------------------------------------------------------------

	@Override
		public GameScene getSceneForGame() {
			return GameHammerThrow.scene();
		}

	@Override
		public ModalitiesManager.Modality getModality() {
			return ModalitiesManager.Modality.ModalityHammerThrow;
		}

	@Override
		public List<CCNode> getFrames() {
			// With a single frame, any counter mod 1 is 0, so this image stays visible the whole
			// time.
			List<CCNode> frames = new ArrayList<CCNode>();
			frames.add(CCSprite.sprite(mUtils.getAsset("tutorials/gameHammerThrow/tutorial", "jpeg")));
			return frames;
		}

}
