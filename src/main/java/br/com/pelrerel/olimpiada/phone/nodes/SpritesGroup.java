/*
 * Keeps named SpriteAnimated objects so that one of them at a time is shown. The map is created on
 * the first addSprite, so every other method needs at least one addSprite before it. addSprite
 * hides each new sprite but makes it current, and showSprite hides the current one and reveals the
 * named one. incPosition and setTag apply to every stored sprite.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import java.util.HashMap;
import java.util.Set;

public class SpritesGroup {

	private SpriteAnimated mCurrentSprite;
	private HashMap<String, SpriteAnimated> mSprites;

	public SpritesGroup() {
		super();
	}

	public void addSprite(String spriteName, SpriteAnimated sprite) {
		if (mSprites == null) { mSprites = new HashMap<String, SpriteAnimated>(); }
		
		sprite.setVisible(false);
		mSprites.put(spriteName, sprite);
		
		// The newest sprite becomes current while still hidden, so a later showSprite with its
		// name skips the hiding step and only makes it visible.
		mCurrentSprite = sprite;
	}

	public SpriteAnimated showSprite(String spriteName) {
		// Needs at least one addSprite first, since the map starts null.
		if (!isShowingSprite(spriteName)) {
			if (mCurrentSprite != null) {
				mCurrentSprite.setVisible(false);
			}
			// An unknown name sets current to null; the previous sprite is already hidden, so
			// nothing is left visible.
			mCurrentSprite = mSprites.get(spriteName);
		}
		
		if (mCurrentSprite != null) {
			mCurrentSprite.setVisible(true);
		}
		
		return mCurrentSprite;
	}

	public SpriteAnimated getSprite(String spriteName) {
		return mSprites.get(spriteName);
	}

	public boolean isShowingSprite(String spriteName) {
		return (mCurrentSprite == mSprites.get(spriteName));
	}

	public void removeAllSprites() {
		// Only the map is emptied; mCurrentSprite keeps its reference.
		mSprites.clear();
	}

	public SpriteAnimated getCurrentSprite() {
		return mCurrentSprite;
	}

	public void incPosition(float x, float y) {
		Set<String> keys = mSprites.keySet();
		for (String key : keys) {
			SpriteAnimated sprite = mSprites.get(key);
			sprite.setPosition(sprite.getPosition().x + x, sprite.getPosition().y + y);
		} 
	}

	public void setTag(int tag) {
		Set<String> keys = mSprites.keySet();
		for (String key : keys) {
			SpriteAnimated sprite = mSprites.get(key);
			sprite.setTag(tag);
		} 
	}
	
}
