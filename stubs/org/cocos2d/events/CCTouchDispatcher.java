// Stand-in for the cocos2d-android engine's CCTouchDispatcher (not the engine itself). Targeted
// delegates are asked first, by priority; one that swallows and claims a touch's down keeps the rest
// of that touch. The other touch-enabled layers of the running scene then get every touch. Only
// nodes in the running scene get touches.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCTouchDispatcher {
	private static CCTouchDispatcher sInstance;

	private static class Targeted {
		final CCLayer delegate;
		final int priority;
		final boolean swallows;

		Targeted(CCLayer delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private final List<Targeted> mTargeted = new ArrayList<Targeted>();
	private final List<Targeted> mClaimed = new ArrayList<Targeted>();

	public static synchronized CCTouchDispatcher sharedDispatcher() {
		if (sInstance == null) {
			sInstance = new CCTouchDispatcher();
		}
		return sInstance;
	}

	public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
		int i = 0;
		while (i < mTargeted.size() && mTargeted.get(i).priority <= priority) {
			i++;
		}
		mTargeted.add(i, new Targeted(delegate, priority, swallowsTouches));
	}

	public void removeDelegate(CCLayer delegate) {
		for (Targeted t : new ArrayList<Targeted>(mTargeted)) {
			if (t.delegate == delegate) {
				mTargeted.remove(t);
				mClaimed.remove(t);
			}
		}
	}

	public void removeAllDelegates() {
		mTargeted.clear();
		mClaimed.clear();
	}

	/** Hands one touch event of the game surface to the delegates. */
	public void touches(MotionEvent event) {
		int action = event.getActionMasked();
		boolean swallowed = false;
		if (action == MotionEvent.ACTION_DOWN) {
			mClaimed.clear();
			for (Targeted t : new ArrayList<Targeted>(mTargeted)) {
				if (inRunningScene(t.delegate) && t.delegate.ccTouchesBegan(event)) {
					mClaimed.add(t);
					if (t.swallows) {
						swallowed = true;
						break;
					}
				}
			}
		} else {
			for (Targeted t : new ArrayList<Targeted>(mClaimed)) {
				if (inRunningScene(t.delegate)) {
					send(t.delegate, action, event);
				}
				swallowed |= t.swallows;
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mClaimed.clear();
			}
		}
		if (swallowed) {
			return;
		}
		for (CCLayer layer : standardDelegates()) {
			if (layer.isTouchEnabled() && inRunningScene(layer)) {
				send(layer, action, event);
			}
		}
	}

	private void send(CCLayer layer, int action, MotionEvent event) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
				layer.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				layer.ccTouchesCancelled(event);
				break;
			default:
				break;
		}
	}

	/** The touch-enabled layers of the running scene that are not targeted delegates. */
	private List<CCLayer> standardDelegates() {
		List<CCLayer> layers = new ArrayList<CCLayer>();
		collect(CCDirector.sharedDirector().getRunningScene(), layers);
		for (Targeted t : mTargeted) {
			layers.remove(t.delegate);
		}
		return layers;
	}

	private static void collect(CCNode node, List<CCLayer> out) {
		if (node == null) {
			return;
		}
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled()) {
			out.add((CCLayer) node);
		}
		if (node.getChildren() != null) {
			for (CCNode child : new ArrayList<CCNode>(node.getChildren())) {
				collect(child, out);
			}
		}
	}

	private static boolean inRunningScene(CCNode node) {
		return CCDirector.sharedDirector().isInRunningScene(node);
	}
}
