// Stand-in for the cocos2d-android engine's CCDirector (not the engine itself): no GL and no drawing.
// It runs one scene at a time and, on the main looper, ticks the running scene's scheduled work every
// animation interval while it is not paused, so main-looper time passing plays the game.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	/** The activity of the view the director is attached to. */
	public static Activity theApp;

	private static CCDirector sInstance;

	private CCScene mRunningScene;
	private boolean mPaused;
	private double mAnimationInterval = 1.0 / 60;
	private long mLastFrame;
	private Handler mHandler;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - mLastFrame) / 1000f;
			mLastFrame = now;
			if (mRunningScene != null && !mPaused) {
				tick(dt);
			}
			mHandler.postAtTime(this, now + frameMillis());
		}
	};

	public static synchronized CCDirector sharedDirector() {
		if (sInstance == null) {
			sInstance = new CCDirector();
		}
		return sInstance;
	}

	/** Starts over for the view's activity: no scene, not paused, a frame loop on the main looper. */
	public void attachInView(View view) {
		if (mHandler != null) {
			mHandler.removeCallbacks(mFrame);
		}
		theApp = (Activity) view.getContext();
		mRunningScene = null;
		mPaused = false;
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		mHandler = new Handler(Looper.getMainLooper());
		mLastFrame = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFrame, frameMillis());
	}

	private long frameMillis() {
		return Math.max(1, Math.round(mAnimationInterval * 1000));
	}

	public void setAnimationInterval(double interval) {
		mAnimationInterval = interval;
	}

	public void setDisplayFPS(boolean display) {
	}

	public void setLandscape(boolean landscape) {
	}

	public void runWithScene(CCScene scene) {
		mRunningScene = scene;
	}

	public void replaceScene(CCScene scene) {
		mRunningScene = scene;
	}

	public CCScene getRunningScene() {
		return mRunningScene;
	}

	public boolean isInRunningScene(CCNode node) {
		CCNode root = node;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root == mRunningScene;
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		if (mPaused) {
			mLastFrame = SystemClock.uptimeMillis();
		}
		mPaused = false;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void purgeCachedData() {
	}

	/** The activity's display, landscape: the longer side is the width. */
	public CGSize winSize() {
		DisplayMetrics dm = new DisplayMetrics();
		theApp.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return CGSize.make(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
	}

	/** From the view's top-left origin to the scene's bottom-left origin. */
	public CGPoint convertToGL(CGPoint point) {
		return CGPoint.make(point.x, winSize().height - point.y);
	}

	private void tick(float dt) {
		List<CCNode> nodes = new ArrayList<CCNode>();
		collect(mRunningScene, nodes);
		for (CCNode node : nodes) {
			if (!mPaused && isInRunningScene(node)) {
				node.tick(dt);
			}
		}
	}

	private static void collect(CCNode node, List<CCNode> out) {
		out.add(node);
		if (node.getChildren() != null) {
			for (CCNode child : node.getChildren()) {
				collect(child, out);
			}
		}
	}
}
