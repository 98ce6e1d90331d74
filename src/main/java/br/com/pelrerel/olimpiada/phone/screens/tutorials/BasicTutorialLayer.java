/*
 * Shows a looping picture tutorial for one game and then launches that game. The constructor
 * builds the game scene, places the subclass's frames at the centre of the screen and schedules a
 * one-second tick that shows one frame at a time. Once the game scene exists, the tick also adds a
 * touch prompt. The first touch stops the tick and replaces the running scene with the game scene
 * built earlier.
 */
package br.com.pelrerel.olimpiada.phone.screens.tutorials;

import android.view.MotionEvent;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.managers.PreferencesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public abstract class BasicTutorialLayer extends CCLayer {
	
	/**
	 * Scene returned by startGame on the subclass's GameScene. It is built before the tutorial
	 * runs and shown on the first accepted touch.
	 */
	protected CCScene mGameScene;
	protected List<CCNode> mFrames;
	/**
	 * Tick counter; playAnimAtFrame reduces it modulo the frame count to pick the visible frame.
	 */
	protected int mCurrentAnimationFrame;
	protected CCSprite mBox;
	protected CCLabel mLabel;
	
	protected Utils mUtils = Utils.getInstance();

	// Constructor
	// -----------------------------------------------------------------------
	
	protected BasicTutorialLayer(){
		setIsTouchEnabled(true);
		initGameScene();
		initScenario();
		startTutorial();
	}
	
	// Public methods
	// -----------------------------------------------------------------------	
	
	public void initGameScene(){
		mGameScene = getSceneForGame().startGame();
	}
	
	public void initScenario(){
		mFrames = getFrames();
		CGSize ws = CCDirector.sharedDirector().winSize();
		for(CCNode node : mFrames){
			node.setPosition(CGPoint.make(ws.width / 2, ws.height / 2 ));
			addChild(node);
		}
		
		// Hides every frame but the first until the first tick. getFrames must return at least one
		// node, or the modulo in playAnimAtFrame divides by zero.
		playAnimAtFrame(0);
	}
	
	public void initBox(){
		// Every tick calls this, so the null check keeps a second box and label from being added.
		if(mBox == null){
			mBox = CCSprite.sprite(mUtils.getAsset("tutorials/tutorialBox"));
			mBox.setScaleY(0.5f);
			
			float fontSize = mUtils.getValue(25);
			mLabel = CCLabel.makeLabel("Toque na tela para jogar", "arial-black.ttf", fontSize);
			
			CGSize ws = CCDirector.sharedDirector().winSize();
			mBox.setPosition(CGPoint.make(ws.width / 2, 3 * ws.height / 4 ));
			
			mLabel.setPosition(mBox.getPosition());
			
			addChild(mBox, 1);
			addChild(mLabel, 1);
		}
	}
	
	public void startTutorial(){
		mCurrentAnimationFrame = 0;
		schedule("updateTutorial", 1.0f);
	}
	
	public void finishTutorial(){
		unschedule("updateTutorial");
		startGame();
	}
	
	public void updateTutorial(float dt){
		if(mGameScene != null)
			initBox();
		
		// The counter is post-incremented, so the first tick shows frame 0 again. With 3 frames
		// the shown sequence is 0, 0, 1, 2, 0, and the first frame lasts two seconds.
		playAnimAtFrame(mCurrentAnimationFrame++);
	}
	
	public void startGame(){
		CCDirector.sharedDirector().replaceScene(mGameScene);
	}
	
	// Shows only the frame at the given position, cycling through the frame list
	public void playAnimAtFrame(int frame){
		int numFrame = mFrames.size();
		int activeIndex = frame % numFrame;
		for(int index = 0; index < numFrame ; index++){
			CCNode node = mFrames.get(index);
			node.setVisible(index == activeIndex);
		}
	}
	
	// Touch Dispatcher Delegate methods
	// -----------------------------------------------------------------------

	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
		
		if(PreferencesManager.isAudioEnabled())
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp, R.raw.click_menu);
				
		boolean consume = false;
		
		if(mGameScene != null){
			consume = true;
			// Touches are disabled before the scene switch so that a second tap cannot run
			// finishTutorial again.
			setIsTouchEnabled(false);
			finishTutorial();
		}
		
		return consume;
    }
	
	// Specific Methods
	// -----------------------------------------------------------------------

	
	abstract public GameScene getSceneForGame();
	abstract public ModalitiesManager.Modality getModality();
	abstract public List<CCNode> getFrames();
	
}
