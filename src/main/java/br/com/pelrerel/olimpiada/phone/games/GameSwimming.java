/*
 * Builds a 50 m swimming race on the swimming dynamic, with a timer as the score. The constructor
 * resumes the director, sets the parameters and then prepares the screen. initGameParams creates
 * mTrackRect, and initPool fills it from the water background's position and size. The character
 * start, pool borders, trampoline and logos are placed from that rectangle and from
 * mCharacterInitialPosition. Each scoreboard tick adds the frame time to a chronometer that serves
 * as both the shown text and the score value.
 */
package br.com.pelrerel.olimpiada.phone.games;

import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterSwimming;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.InfiniteBackground;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class GameSwimming extends DynamicCharacterSwimming implements Button.ButtonListener {
	public static int sTrackLength = 50;
	public static int sLogosDistance = 10;
	public static int  sCameraCorrection = 111;

	protected CGRect mTrackRect;
	protected float mChronometerClock;

	protected int mTrackLength;
	
	public static GameScene scene() {
    	GameScene scene = GameScene.node();
        DynamicCharacterSwimming layer = new GameSwimming();
        scene.setGame(layer);
        return scene;
    }

	protected GameSwimming() {
		super();
		CCDirector.sharedDirector().resume();
		// Parameters are set here, before prepareScreen, and mTrackRect is created in this call.
		initGameParams();
		prepareScreen();
	}
			 
    public void initGameParams() {
		mModality = ModalitiesManager.Modality.ModalitySwimming;
    	mFileNameForBg = mUtils.getAsset("gameSwimmingBg");
    	mTrackLength = sTrackLength;
		mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
		mCameraCorrection = sCameraCorrection;
		mNumberLaps = 1;
		mTrackRect = new CGRect();
    }
	
    @Override
    public void initScenario() {
    	super.initScenario();
    	initMiscelaneousObjects();
    	initPoolBorders();
    	initTrampoline();
    }

    @Override
    public void initCharacter() {
    	super.initCharacter();
    	// Shifts the start sprite 15 scaled units to the right and keeps its y.
    	mSpritesGroup.getCurrentSprite().setPosition(mSpritesGroup.getCurrentSprite().getPosition().x + mUtils.getValue(15), mSpritesGroup.getCurrentSprite().getPosition().y);
    }
    
    public void initTrampoline() {
    	CCSprite leftBorder = CCSprite.sprite(mUtils.getAsset("gameSwimmingTrampoline"));
    	// A CCSprite is centred on its position by default, so adding half its height puts its
    	// bottom edge on the water's origin y.
    	float y = leftBorder.getBoundingBox().size.height / 2 + mTrackRect.origin.y;
    	float x = mCharacterInitialPosition.x;
    	leftBorder.setPosition(CGPoint.make(x, y));
    	addChild(leftBorder, 50);
    }
    
	@Override
	public void initPool() {
		InfiniteBackground water = new InfiniteBackground();
		InfiniteBackground lane1 = new InfiniteBackground();
		InfiniteBackground lane2 = new InfiniteBackground();
		InfiniteBackground lane3 = new InfiniteBackground();
		InfiniteBackground lane4 = new InfiniteBackground();
		
		water.setLayer(this, mUtils.getAsset("poolWater"));
		water.setZOrder(49);
		water.setPosition(CGPoint.zero());
		water.setDelayFactor(0.25f);

		// mTrackRect copies the water's origin and bounding size, and the character start,
		// borders, trampoline and logos all read it.
		mTrackRect.origin = water.getPosition();
		mTrackRect.size =  water.getBoundingBox().size;
		
		lane1.setLayer(this, mUtils.getAsset("lane"));
		lane1.setZOrder(49);
		// The four lanes sit 25, 45, 80 and 140 scaled units below the water's top, and their
		// vertical scale grows from 0.25 to 1 as they go lower.
		lane1.setPosition(CGPoint.make(0, mTrackRect.size.height - mUtils.getValue(25)));
		lane1.setDelayFactor(0);
		lane1.setScaleY(0.25f);
		
		lane2.setLayer(this, mUtils.getAsset("lane"));
		lane2.setZOrder(49);
		lane2.setPosition(CGPoint.make(0, mTrackRect.size.height - mUtils.getValue(45)));
		lane2.setDelayFactor(0);
		lane2.setScaleY(0.50f);

		lane3.setLayer(this, mUtils.getAsset("lane"));
		lane3.setZOrder(49);
		lane3.setPosition(CGPoint.make(0, mTrackRect.size.height - mUtils.getValue(80)));
		lane3.setDelayFactor(0);
		lane3.setScaleY(0.75f);

		lane4.setLayer(this, mUtils.getAsset("lane"));
		lane4.setZOrder(49);
		lane4.setPosition(CGPoint.make(0, mTrackRect.size.height - mUtils.getValue(140)));
		lane4.setDelayFactor(0);
		lane4.setScaleY(1.f);

		mInfiniteBgs.add(water);
		mInfiniteBgs.add(lane1);
		mInfiniteBgs.add(lane2);
		mInfiniteBgs.add(lane3);
		mInfiniteBgs.add(lane4);
	}
    
	@Override
	public void initCharacterPosition() {
		// The character starts at the camera's initial x and 75 scaled units below the top of the
		// water.
		mCharacterInitialPosition = CGPoint.make(getCameraInitialPosition(),
				mTrackRect.origin.y + mTrackRect.size.height - mUtils.getValue(75)); 
	}
	
	public void initPoolBorders() {
		CCSprite leftBorder = CCSprite.sprite(mUtils.getAsset("poolLeftBorder"));
		float y = leftBorder.getBoundingBox().size.height / 2 + mTrackRect.origin.y;
		float x = mCharacterInitialPosition.x;
		leftBorder.setPosition(CGPoint.make(x, y));
		addChild(leftBorder, 50);
		
		CCSprite rightBorder = CCSprite.sprite(mUtils.getAsset("poolRightBorder"));
		y = rightBorder.getBoundingBox().size.height / 2 + mTrackRect.origin.y;
		// The right border is placed past the track end by its own width plus 5 scaled units,
		// counted from the character's start.
		x = mCharacterInitialPosition.x + mTrackLengthInPixels + rightBorder.getBoundingBox().size.width + mUtils.getValue(5);
		rightBorder.setPosition(CGPoint.make(x, y));
		addChild(rightBorder, 50);
	}
	
	public void initMiscelaneousObjects() {

		// Logos cover only the first 75% of the track, and the same 25 is added to each sprite's
		// tag.
		float distancePercentage = 25;
		float y = mTrackRect.origin.y + mTrackRect.size.height - mUtils.getValue(10);
		float x = mCharacterInitialPosition.x;
				
		// calculating position for logos.
		float trackLengthInPixels = mTrackLengthInPixels * (100 - distancePercentage) / 100;
		
		List<Pair<String, CGPoint>> objects = new ArrayList<Pair<String,CGPoint>>();
		
		// The count is the track length times one scaled unit, divided by sLogosDistance and
		// truncated. With getValue(1) equal to 1, the 50 m track gives 5 logos at x, x+150, …,
		// x+600 for 750 px. A count of 0 skips the loop, so the division by numLogos never runs
		// with zero.
		int numLogos = (int) ((mTrackLength * mUtils.getValue(1)) / sLogosDistance);
		for (int i = 0; i < numLogos; i++) {
			objects.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunLogo1"), CGPoint.make(x + i * trackLengthInPixels / numLogos, y)));
		}
		
		// One extra logo sits 100 units ahead of the start and 5 units lower.
		objects.add(new Pair<String, CGPoint>(mUtils.getAsset("gameRunLogo2"), CGPoint.make(x + mUtils.getValue(100), y - mUtils.getValue(5))));
		
		for (Pair<String, CGPoint> object : objects) {
			CCSprite obj = CCSprite.sprite(object.first);
			// The tag is the vertical offset from the logo row divided by 5, plus 25, truncated.
			// Row logos get 25, and the lower logo gets 24 when getValue(5) is 5.
			obj.setTag((int) ((object.second.y - y) / 5 + distancePercentage));
			// Anchor zero makes the position the sprite's bottom-left corner.
			obj.setAnchorPoint(CGPoint.zero());
			obj.setPosition(object.second);
			mParaxableObjs.add(obj);			
			addChild(obj, 49);
		}		
	}
	
	@Override
	public float getScoreValue() {
		return mChronometerClock;
	}

	@Override
	public void updateScoreBoard(float dt) {
		mChronometerClock += dt;
		mScoreBoardLabel.setString(textForChronometer());
	}
	
	public String textForChronometer() {
		// From 100 s on, the display is capped at 99.99, while getScoreValue keeps the uncapped
		// time. Below that, two decimals use the default locale's decimal separator.
		return mChronometerClock >= 100 ? "99.99" : String.format("%.2f", mChronometerClock);
	}

	@Override
	public void onPressed(Button nodeClicked) {
		super.onPressed(nodeClicked);
	}	
	@Override
	public void onRelease(Button nodeClicked) {
		super.onRelease(nodeClicked);
	}
}
