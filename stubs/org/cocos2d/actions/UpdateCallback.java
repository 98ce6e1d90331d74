// Stand-in for the cocos2d-android engine's UpdateCallback (not the engine itself): scheduled work.
package org.cocos2d.actions;

public interface UpdateCallback {
	void update(float d);
}
