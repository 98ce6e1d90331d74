/*
 * A touchable button node that shows one of two sprites, an unselected one at rest and a selected
 * one while pressed, and reports presses and releases to a ButtonListener. Both constructors build
 * the sprite pair and hand it to init, which attaches the sprites, copies the content size and
 * registers with the shared touch dispatcher. The touch callbacks test the point against a
 * rectangle captured on the first setPosition(CGPoint) call, widened by mAreaSizeRatio, and swap
 * sprites through updateSprites. mIsClickInProgress is shared by the touch callbacks and is reset
 * whenever visibility or touch enabling changes.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class Button extends CCLayer {

	protected CCSprite mUnselectedSprite;

	protected CCSprite mSelectedSprite;

	protected CCLabel mUnselectedLabel;

	protected CCLabel mSelectedLabel;

	protected CGRect mButtonRect;

	protected CGRect mInitialRect;

	protected ButtonListener mListener;

	protected boolean mLimitClicks;

	/**
	 * Set on an accepted press and cleared on an accepted release; with mLimitClicks it blocks a
	 * second press until the first one is released inside the button.
	 */
	protected boolean mIsClickInProgress;

	public static final float SELECTED_SPRITE_SCALE = 0.9f;

	/**
	 * Fraction of the initial width and height added to each side of the hit area; 0 keeps the
	 * area to the button itself.
	 */
	public float mAreaSizeRatio = 0f;

	public interface ButtonListener {
		void onPressed(Button sender);

		void onRelease(Button sender);
	}

	public Button(String buttonImg, ButtonListener aListener,
			boolean limitClicks) {
		super();

		CCSprite selectedSprite = CCSprite.sprite(buttonImg);
		// Both states use the same image, so the pressed look is that image shrunk to 90 percent.
		selectedSprite.setScale(SELECTED_SPRITE_SCALE);

		CCSprite unselectedSprite = CCSprite.sprite(buttonImg);

		init(selectedSprite, unselectedSprite, aListener, limitClicks);
	}

	public Button(String selectedImg, String unselectedImg,
			ButtonListener aListener, boolean limitClicks) {
		super();

		CCSprite selectedSprite = CCSprite.sprite(selectedImg);

		CCSprite unselectedSprite = CCSprite.sprite(unselectedImg);

		init(selectedSprite, unselectedSprite, aListener, limitClicks);

	}

	private void init(CCSprite selectedSprite, CCSprite unselectedSprite,
			ButtonListener aListener, boolean limitClicks) {
		mListener = aListener;

		mUnselectedSprite = unselectedSprite;
		mSelectedSprite = selectedSprite;

		addChild(mUnselectedSprite);
		addChild(mSelectedSprite);

		// The layer takes the unselected image's size, so its bounding box matches the visible
		// picture.
		contentSize_ = mUnselectedSprite.getContentSize();

		unselectedSprite.setVisible(true);
		selectedSprite.setVisible(false);

		mLimitClicks = limitClicks;
		mIsClickInProgress = false;

		// Must come after the sprites are assigned, because the override calls updateSprites,
		// which uses both sprites.
		setIsTouchEnabled(true);
		// Registered at priority 0 with swallowing on, so a touch this button claims in
		// ccTouchesBegan is not handed to other targeted delegates.
		startToRegisterClicks();
	}

	public void setListener(ButtonListener aListener) {
		mListener = aListener;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	@Override
	public void setPosition(CGPoint point) {
		setPosition(point.x, point.y);

		// Both rects are recorded only on the first call with a point, and later moves keep them.
		// setPosition(float, float) alone never sets them, but isInsideTheTouch reads both.
		if (mButtonRect == null) {
			mButtonRect = CGRect.make(point, getBoundingBox().size);
		}
		if (mInitialRect == null) {
			mInitialRect = getBoundingBox();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Acts only on a real change; a change in either direction drops any pending press and
		// shows the unselected sprite.
		if (visible != visible_) {
			updateSprites(false);

			mIsClickInProgress = false;

			super.setVisible(visible);
		}
	}

	@Override
	public void setIsTouchEnabled(boolean enabled) {
		if (enabled != isTouchEnabled_) {
			updateSprites(false);

			mIsClickInProgress = false;

			super.setIsTouchEnabled(enabled);
		}
	}

	public void setText(String text, String fontName, float fontSize,
			ccColor3B color) {

		// Desfaz o escalonamento das imagens
		float selectedScale = mSelectedSprite.getScale();
		// The scale goes to 1 so the label centre is taken from the unscaled image; the label is a
		// child of the sprite, so it scales with it once the old scale is restored.
		mSelectedSprite.setScale(1.0f);

		// Labels are created only once; later calls change only text and color and keep the font
		// and size from the first call.
		if (mSelectedLabel == null || mUnselectedLabel == null) {

			mSelectedLabel = CCLabel.makeLabel(text, fontName, fontSize);
			mUnselectedLabel = CCLabel.makeLabel(text, fontName, fontSize);

			mSelectedLabel.setPosition(CGPoint.make(
					mSelectedSprite.getBoundingBox().size.width / 2, mSelectedSprite
							.getBoundingBox().size.height / 2));
			mUnselectedLabel.setPosition(CGPoint.make(
					mUnselectedSprite.getBoundingBox().size.width / 2, mUnselectedSprite
							.getBoundingBox().size.height / 2));

			mSelectedSprite.addChild(mSelectedLabel);
			mUnselectedSprite.addChild(mUnselectedLabel);
		}

		mSelectedLabel.setString(text);
		mUnselectedLabel.setString(text);
		mSelectedLabel.setColor(color);
		mUnselectedLabel.setColor(color);

		// Retorna ao escalonamento normal das imagens
		mSelectedSprite.setScale(selectedScale);
	}

	@Override
	public void setRotation(float rot) {
		// Rotation goes to the sprites and labels instead of the layer; the null checks let this
		// run before the sprites or labels exist.
		if (mSelectedSprite != null && mUnselectedSprite != null) {
			mSelectedSprite.setRotation(rot);
			mUnselectedSprite.setRotation(rot);
		}
		if (mSelectedLabel != null && mUnselectedLabel != null) {
			mSelectedLabel.setRotation(rot);
			mUnselectedLabel.setRotation(rot);
		}
	}

	@Override
	public float getRotation() {
		// setRotation gives both sprites the same value, so the average equals either one.
		return (mSelectedSprite.getRotation() + mUnselectedSprite.getRotation()) / 2;
	}

	public void startToRegisterClicks() {

		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);

	}

	public void stopToRegisterClicks() {

		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	public void updateSprites(boolean isSelected) {
		mSelectedSprite.setVisible(isSelected);
		mUnselectedSprite.setVisible(!isSelected);
	}

	public boolean isInsideTheTouch(MotionEvent event) {

		// Android gives the touch with a top-left origin; convertToGL turns it into the scene
		// coordinates that mButtonRect uses.
		CGPoint touchInMap = CCDirector.sharedDirector().convertToGL(
				CGPoint.ccp(event.getX(), event.getY()));

		float incX = mInitialRect.size.width * mAreaSizeRatio;
		float incY = mInitialRect.size.height * mAreaSizeRatio;

		// mButtonRect.origin is the point passed to setPosition and is treated as the centre.
		// Example: width 100, mAreaSizeRatio 0.1 and origin x 200 give incX 10, so x from 140 to
		// 260 is accepted.
		if (touchInMap.x < mButtonRect.origin.x - incX - mButtonRect.size.width
				/ 2) {
			return false;

		} else if (touchInMap.y < mButtonRect.origin.y - incY - mButtonRect.size.height
				/ 2) {
			return false;

		} else if (touchInMap.x > mButtonRect.origin.x + incX
				+ mButtonRect.size.width / 2) {
			return false;

		} else if (touchInMap.y > mButtonRect.origin.y + incY
				+ mButtonRect.size.height / 2) {
			return false;

		} else {
			return true;
		}

	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (isTouchEnabled_ && isInsideTheTouch(event)) {

			// Without mLimitClicks every press inside is accepted; with it, a press is accepted
			// only when none is pending. Returning true claims the touch for this delegate.
			if (!mLimitClicks || !mIsClickInProgress) {

				updateSprites(true);
				mIsClickInProgress = true;

				if (mListener != null)
					mListener.onPressed(this);

				return true;
			}
		}
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (isTouchEnabled_ && isInsideTheTouch(event)) {

			// With mLimitClicks a release counts only after an accepted press, and the flag is
			// cleared after the listener runs.
			if (!mLimitClicks || mIsClickInProgress) {

				updateSprites(false);

				if (mListener != null)
					mListener.onRelease(this);

				mIsClickInProgress = false;

				return true;
			}
		}
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		// Any drag returns to the unselected look but leaves the press pending, so a later release
		// inside still fires onRelease.
		if (isTouchEnabled_) {

			// Retorna ao sprite inicial
			updateSprites(false);

			return true;
		}
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (isTouchEnabled_) {
			updateSprites(false);

			return true;
		}
		return false;
	}
}
