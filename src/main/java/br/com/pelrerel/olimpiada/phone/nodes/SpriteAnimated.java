/*
 * Cuts one sheet image into a grid of equal cells and plays them as a frame animation on a cocos2d
 * sprite. The static sprite factory works out the grid, attaches the sprite to a CCSpriteSheet,
 * slices the frames in row-major order and then calls setRepeatOnce, which builds the animation.
 * resetAnimation wraps the CCAnimate in a CCSpeed started at speed 0, so the sprite stays still
 * until setSpeed gives it a rate. setSpeed and getSpeed rely on that CCSpeed having already been
 * built by resetAnimation.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import android.util.FloatMath;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCSpeed;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class SpriteAnimated extends CCSprite {
	
	private int mRows;
	private int mColumns;
	private int mNumFrames;

	private ArrayList<CCSpriteFrame> mFrames;
	private CCSpeed mSpeed;
	private boolean mRepeatOnce;

	public static SpriteAnimated sprite(String spriteName, int numFrames, int columns, boolean repeatOnce) {
		CCSpriteSheet sheet = CCSpriteSheet.spriteSheet(spriteName);
		CGSize size = sheet.getTexture().getContentSize();
        
		// Rows round up so a partial last row still gets cells: 10 frames in 4 columns gives
		// ceil(2.5) = 3 rows, so each cell is a quarter of the sheet's width and a third of its
		// height.
		int rows = (int) FloatMath.ceil((float) numFrames / columns);
		CGSize frameSize = CGSize.make(size.width / columns, size.height / rows);
		
        // The initial texture rect is the top-left cell, so before animating the sprite shows
        // frame 0.
        SpriteAnimated sprite = new SpriteAnimated(sheet.getTexture(), CGRect.make(0, 0, frameSize.width, frameSize.height));
        sheet.addChild(sprite);
        
        sprite.mRows = rows;
        sprite.mColumns = columns;
        // Counts grid cells, not the frames supplied: in the 10-frame, 4-column example this is 12
        // while mFrames holds 10.
        sprite.mNumFrames = rows * columns;
        sprite.mFrames = new ArrayList<CCSpriteFrame>();
        
        for (int f = 0; f < numFrames; f++) {
        	// Row-major slicing: with 4 columns, f = 5 lands in column 1 of row 1.
        	int col = f % columns;
        	int row = f / columns;
        	
	    	CCSpriteFrame frame = CCSpriteFrame.frame(sheet.getTexture(), CGRect.make(frameSize.width * col, frameSize.height * row, frameSize.width, frameSize.height), false, CGPoint.zero(), frameSize);
	    	if (frame != null) {
		    	sprite.mFrames.add(frame);	    		
	    	}
        }
        
        sprite.setRepeatOnce(repeatOnce);
        sprite.resetAnimation();
        
        return sprite;
	}

	public int getNumFrames() { return mNumFrames; }
	public int getRows() { return mRows; }
	public int getColumns() { return mColumns; }
	/**
	 * Uses the same row-major index as the factory; a cell beyond the frames actually sliced makes
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public CCSpriteFrame getSpriteFrame(int row, int col) {
		return mFrames.get(mColumns * row + col);
	}
	public CCSprite getSprite(int row, int col) { 
		CCSpriteFrame frame = getSpriteFrame(row, col);
		return CCSprite.sprite(frame);
	}

	public SpriteAnimated(CCTexture2D texture) {
		super(texture);
	}

	public SpriteAnimated(CCTexture2D texture, CGRect rect) {
		super(texture, rect);
	}
		
	public SpriteAnimated resetAnimation() {
		// Each frame shows for 0.1 seconds; false leaves the last frame in place instead of
		// restoring the original one.
		CCIntervalAction anim = CCAnimate.action(CCAnimation.animation(getClass().getSimpleName(), 0.1f, mFrames), false);
		if (!mRepeatOnce) {
			// Integer.MAX_VALUE repeats keep a looping sprite running for all practical purposes
			// forever.
			anim = CCRepeat.action(anim, Integer.MAX_VALUE);
		}
		
		// The previous animation stops; speed 0 keeps the new one paused until setSpeed is called.
		if (mSpeed != null) {
			stopAction(mSpeed);
		}
		mSpeed = CCSpeed.action(anim, 0);
		runAction(mSpeed);
		
		return this;
	}
	
	public SpriteAnimated setSpeed(float speed) { 
		mSpeed.setSpeed(speed);
		return this;
	}
	
	public float getSpeed() { 
		return mSpeed.getSpeed();
	}

	public boolean isRepeatOnce() { return mRepeatOnce; }
	public SpriteAnimated setRepeatOnce(boolean repeatOnce) { 
		// Changing the mode rebuilds the animation, which restarts it at speed 0, so any earlier
		// setSpeed must be applied again.
		this.mRepeatOnce = repeatOnce;
		return resetAnimation();
	}

}
