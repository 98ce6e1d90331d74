// Stand-in for the cocos2d-android engine's CCRepeat (not the engine itself): repeats an action a
// number of times.
package org.cocos2d.actions.interval;

public class CCRepeat extends CCIntervalAction {
	protected CCIntervalAction other;
	protected int times;

	protected CCRepeat(CCIntervalAction action, int times) {
		super(action.getDuration() * times);
		this.other = action;
		this.times = times;
	}

	public static CCRepeat action(CCIntervalAction action, int times) {
		return new CCRepeat(action, times);
	}
}
