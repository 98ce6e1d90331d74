// Stand-in for the cocos2d-android engine's CCAnimate (not the engine itself): plays an animation's
// frames; the stand-in does not advance them.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCAnimation;

public class CCAnimate extends CCIntervalAction {
	protected CCAnimation animation;

	protected CCAnimate(CCAnimation animation) {
		super(animation.getDelay() * animation.frames().size());
		this.animation = animation;
	}

	public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimate(animation);
	}
}
