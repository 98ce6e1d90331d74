// Stand-in for the cocos2d-android engine's CCSpriteFrame (not the engine itself): a rectangle of a
// texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSpriteFrame {
	protected CCTexture2D texture;
	protected CGRect rect;

	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, boolean rotated, CGPoint offset, CGSize originalSize) {
		CCSpriteFrame f = new CCSpriteFrame();
		f.texture = texture;
		f.rect = CGRect.make(rect.origin, rect.size);
		return f;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public CGRect getRect() {
		return CGRect.make(rect.origin, rect.size);
	}
}
