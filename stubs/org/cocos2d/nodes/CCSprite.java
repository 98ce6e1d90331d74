// Stand-in for the cocos2d-android engine's CCSprite (not the engine itself): a node showing a
// rectangle of a texture; its size comes from the image in the assets, and nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	public boolean flipX_;

	protected CCTexture2D texture_;
	protected ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);

	public static CCSprite sprite(String assetPath) {
		return new CCSprite(CCTexture2D.fromAsset(assetPath));
	}

	public static CCSprite sprite(CCSpriteFrame frame) {
		return new CCSprite(frame.getTexture(), frame.getRect());
	}

	public CCSprite(CCTexture2D texture) {
		this(texture, CGRect.make(CGPoint.zero(), texture.getContentSize()));
	}

	public CCSprite(CCTexture2D texture, CGRect rect) {
		texture_ = texture;
		anchorPoint_ = CGPoint.make(0.5f, 0.5f);
		setContentSize(rect.size);
	}

	/** A sprite with no texture and no size. */
	public CCSprite() {
		anchorPoint_ = CGPoint.make(0.5f, 0.5f);
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	public void setFlipX(boolean flipX) {
		flipX_ = flipX;
	}

	public void setColor(ccColor3B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color_.r, color_.g, color_.b);
	}
}
