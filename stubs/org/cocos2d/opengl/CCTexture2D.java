// Stand-in for the cocos2d-android engine's CCTexture2D (not the engine itself): an image from the
// assets, of which only the name and the pixel size are kept.
package org.cocos2d.opengl;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;

public class CCTexture2D {
	public static int kMaxTextureSize = 1024;

	protected final String name;
	protected final CGSize size;

	public CCTexture2D(String name, CGSize size) {
		this.name = name;
		this.size = size;
	}

	/** Reads the image's size from the activity's assets; a missing image fails, as in the engine. */
	public static CCTexture2D fromAsset(String assetPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = CCDirector.theApp.getAssets().open(assetPath)) {
			BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			throw new IllegalArgumentException("image not found: " + assetPath, e);
		}
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IllegalArgumentException("not an image: " + assetPath);
		}
		return new CCTexture2D(assetPath, CGSize.make(opts.outWidth, opts.outHeight));
	}

	public String getName() {
		return name;
	}

	public CGSize getContentSize() {
		return CGSize.make(size.width, size.height);
	}
}
