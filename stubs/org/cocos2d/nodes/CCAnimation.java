// Stand-in for the cocos2d-android engine's CCAnimation (not the engine itself): named frames with a
// delay between them.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class CCAnimation {
	protected String name;
	protected float delay;
	protected List<CCSpriteFrame> frames;

	public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		CCAnimation a = new CCAnimation();
		a.name = name;
		a.delay = delay;
		a.frames = new ArrayList<CCSpriteFrame>(frames);
		return a;
	}

	public float getDelay() {
		return delay;
	}

	public List<CCSpriteFrame> frames() {
		return frames;
	}
}
