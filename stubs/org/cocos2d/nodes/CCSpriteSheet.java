// Stand-in for the cocos2d-android engine's CCSpriteSheet (not the engine itself): a node holding
// sprites cut from one texture, loaded from the assets.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteSheet extends CCNode {
	protected CCTexture2D texture;

	public static CCSpriteSheet spriteSheet(String assetPath) {
		CCSpriteSheet sheet = new CCSpriteSheet();
		sheet.texture = CCTexture2D.fromAsset(assetPath);
		return sheet;
	}

	public CCTexture2D getTexture() {
		return texture;
	}
}
