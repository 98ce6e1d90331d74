/*
 * Scrolls a repeating background by keeping three copies of one image side by side on a given
 * layer. Each update shifts them by a fraction of a tracked position and moves an outer copy to
 * the other end when the middle one is passed. setLayer must be called first with an image, since
 * every other method uses the sprites it creates. setPosition then lays out the copies, and
 * updateBgsWithPosition is called with each new position.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class InfiniteBackground extends CCNode {

	private float mDelayFactor;
	private float mPrevPosition;
	private CCLayer mLayer;
	private CCSprite mBg1;
	private CCSprite mBg2;
	private CCSprite mBg3;

	public void setLayer(CCLayer aLayer, String imageName) {

		mLayer = aLayer;

		// The sprites are added to the given layer, not to this node, so setVisible and setZOrder
		// pass their changes to each sprite.
		if (imageName != null) {
			mBg1 = CCSprite.sprite(imageName);
			mBg2 = CCSprite.sprite(imageName);
			mBg3 = CCSprite.sprite(imageName);

			mLayer.addChild(mBg1);
			mLayer.addChild(mBg2);
			mLayer.addChild(mBg3);

			mBg1.setAnchorPoint(CGPoint.make(0, 0));
			mBg2.setAnchorPoint(CGPoint.make(0, 0));
			mBg3.setAnchorPoint(CGPoint.make(0, 0));
		}
	}

	@Override
	public CGRect getBoundingBox() {
		// Gives the size of one tile, with x set to 0.
		CGRect bg1BB = mBg1.getBoundingBox();
		bg1BB.origin.x = 0;
		return bg1BB;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		mBg1.setVisible(visible);
		mBg2.setVisible(visible);
		mBg3.setVisible(visible);
	}
	
	@Override
	public void setPosition(CGPoint point) {
		super.setPosition(point);
		
		// Largura reduzida em 1 para que as imagens se sobreponham levemente
		float screenWidth = mBg1.getBoundingBox().size.width - 1.0f; 
			
		mBg1.setPosition(-screenWidth, point.y);
		mBg2.setPosition(0, point.y);
		mBg3.setPosition(screenWidth, point.y);
 	}
	
	public void setZOrder(int Z) {
		mBg1.getParent().reorderChild(mBg1, Z);
		mBg2.getParent().reorderChild(mBg2, Z);
		mBg3.getParent().reorderChild(mBg3, Z);
	}
	
	public void updateBgsWithPosition(float position) {

		if (mLayer != null) {
			CCSprite temp;
			float screenWidth = mBg1.getBoundingBox().size.width - 1.0f;
			int iposition = (int) position;
			float yPosition = mBg2.getPosition().y;

			// When the position is left of the middle tile, the right tile jumps to the left of
			// the left tile and the three references rotate, so mBg2 stays the middle one.
			if (iposition < mBg2.getPosition().x) {
				mBg3.setPosition(mBg1.getPosition().x - screenWidth,
						yPosition);
				temp = mBg3;
				mBg3 = mBg2;
				mBg2 = mBg1;
				mBg1 = temp;
			}

			if (iposition > mBg2.getPosition().x) {
				mBg1.setPosition(mBg3.getPosition().x + screenWidth,
						yPosition);
				temp = mBg1;
				mBg1 = mBg2;
				mBg2 = mBg3;
				mBg3 = temp;
			}

			// Example: mDelayFactor 0.5, previous position 100 and new position 110 give an
			// increment of 5. mPrevPosition starts at 0, so the first call shifts the tiles by
			// mDelayFactor times the position.
			float increment = mDelayFactor * (iposition - mPrevPosition);

			mBg1.setPosition(mBg1.getPosition().x + increment, yPosition);
			mBg2.setPosition(mBg2.getPosition().x + increment, yPosition);
			mBg3.setPosition(mBg3.getPosition().x + increment, yPosition);

			mPrevPosition = iposition;
		}
	}

	public float getDelayFactor() {
		return mDelayFactor;
	}

	public void setDelayFactor(float delayFactor) {
		mDelayFactor = delayFactor;
	}
}
