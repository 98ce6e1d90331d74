/*
 * Draws a bar sprite that swings back and forth through an angle from 0 to mMaxAngle, taking
 * mFillTime seconds for each sweep, next to a border sprite added as a child. start and pause
 * schedule and unschedule updateAngle, which moves the angle forward each frame. draw applies that
 * angle when it renders the bar.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class RadialBar extends CCNode {

	protected CCSprite mBar;
	protected CCSprite mBorder;

	protected float mClock;
	protected float mFillTime;
	protected float mMaxAngle;
	protected boolean isClockWise;
	protected float mRotatedAngle;
	protected boolean mInverted;

	public RadialBar(CCSprite radialBar, CCSprite borderSprite) {

		mBar = radialBar;
		mBorder = borderSprite;

		initRadialBar();
		setPosition(CGPoint.zero());
	}

	private void initRadialBar() {
		mBorder.setAnchorPoint(CGPoint.make(0.85f, 0f));
		addChild(mBorder);
	}

	public void start() {
		schedule("updateAngle");
	}

	public void pause() {
		unschedule("updateAngle");
	}

	public void updateAngle(float dt) {
		// A fill time of 0 or less keeps the angle where it is.
		if (mFillTime <= 0)
			return;

		mClock += dt;
		// Example: mMaxAngle 90 and mFillTime 2 give 45 after one second. At two seconds the sweep
		// ends, the clock resets and mInverted flips, so the next sweep runs from 90 back to 0.
		float radialAngle = mMaxAngle * mClock / mFillTime;

		mRotatedAngle = (mInverted) ? mMaxAngle - radialAngle : radialAngle;

		if (radialAngle <= 0 || radialAngle >= mMaxAngle) {
			mClock = 0;
			mInverted = !mInverted;
			// Clamps the angle to the range 0 to mMaxAngle, because dt can overshoot the end of a
			// sweep.
			mRotatedAngle = (mRotatedAngle > mMaxAngle) ? mMaxAngle : mRotatedAngle;
			mRotatedAngle = (mRotatedAngle < 0) ? 0 : mRotatedAngle;
		}
	}

	@Override
	public void draw(GL10 gl) {
		// Desloca pela metade do tamanho da barra, rotaciona, desenha e desfaz as transformacoes
		float halfBarWidth = (mBar.getBoundingBox().size.width / 2);
		float halfBarHeight = (mBar.getBoundingBox().size.height / 2);
		gl.glTranslatef(-halfBarWidth, -halfBarHeight, 0);
		
		gl.glRotatef(mRotatedAngle, 0.0f, 0.0f, 1.0f);
		// The bar is not a child, so it is drawn only here, with the rotation; undoing the
		// rotation and translation keeps later drawing unaffected.
		mBar.draw(gl);
		gl.glRotatef(-mRotatedAngle, 0.0f, 0.0f, 1.0f);

		gl.glTranslatef(halfBarWidth, halfBarHeight, 0);
	}

	public float getMaxAngle() {
		return mMaxAngle;
	}

	public void setMaxAngle(float maxAngle) {
		mMaxAngle = maxAngle;
	}

	public float getFillTime() {
		return mFillTime;
	}

	public void setFillTime(float fillTime) {
		mFillTime = fillTime;
	}

	public float getValue() {
		// Fracao do angulo maximo ja percorrida
		return mRotatedAngle / mMaxAngle;
	}

	public float getAngle() {
		return mRotatedAngle;
	}

}
