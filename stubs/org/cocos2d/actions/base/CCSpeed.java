// Stand-in for the cocos2d-android engine's CCSpeed (not the engine itself): wraps an action with a
// speed factor that the caller sets and reads.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCSpeed extends CCAction {
	protected CCIntervalAction other;
	protected float speed;

	public static CCSpeed action(CCIntervalAction action, float speed) {
		CCSpeed s = new CCSpeed();
		s.other = action;
		s.speed = speed;
		return s;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getSpeed() {
		return speed;
	}
}
