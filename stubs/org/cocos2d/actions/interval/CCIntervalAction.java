// Stand-in for the cocos2d-android engine's CCIntervalAction (not the engine itself): an action with
// a duration in seconds.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCIntervalAction extends CCAction {
	protected float duration;

	protected CCIntervalAction(float duration) {
		this.duration = duration;
	}

	public float getDuration() {
		return duration;
	}
}
