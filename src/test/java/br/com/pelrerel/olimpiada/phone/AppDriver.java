package br.com.pelrerel.olimpiada.phone;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import br.com.pelrerel.olimpiada.phone.nodes.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a player would: start, splash, touches on the game surface, time passing. */
public class AppDriver {
	public final ActivityController<OlimbahiadasActivity> controller;
	public final OlimbahiadasActivity activity;

	public AppDriver() {
		controller = Robolectric.buildActivity(OlimbahiadasActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the activity and lets the splash video play to its end. */
	public static AppDriver startPastSplash() {
		AppDriver app = new AppDriver();
		app.completeSplash();
		app.idle(100);
		return app;
	}

	public void completeSplash() {
		VideoView splash = find(activity.getWindow().getDecorView(), VideoView.class);
		shadowOf(splash).getOnCompletionListener().onCompletion(null);
	}

	public void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Waits, in real time, for work of the app's own threads (such as the sound loading). */
	public void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public CCScene scene() {
		return CCDirector.sharedDirector().getRunningScene();
	}

	public CCGLSurfaceView surface() {
		return find(activity.getWindow().getDecorView(), CCGLSurfaceView.class);
	}

	/** A tap at a point of the scene (origin at the bottom left). */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(10);
	}

	public void touch(int action, float x, float y) {
		float viewY = CCDirector.sharedDirector().winSize().height - y;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, viewY, 0);
		surface().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the centre of a button. */
	public void tap(Button button) {
		CGPoint p = button.getPosition();
		tap(p.x, p.y);
	}

	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static List<CCNode> nodes(CCNode root) {
		List<CCNode> out = new ArrayList<CCNode>();
		out.add(root);
		if (root.getChildren() != null) {
			for (CCNode child : root.getChildren()) {
				out.addAll(nodes(child));
			}
		}
		return out;
	}

	public static boolean shown(CCNode node) {
		for (CCNode n = node; n != null; n = n.getParent()) {
			if (!n.getVisible()) {
				return false;
			}
		}
		return true;
	}

	/** What the player sees: the scene's layer, its visible buttons, sprites by image and label texts. */
	public String describe() {
		CCScene scene = scene();
		StringBuilder sb = new StringBuilder();
		CCNode layer = scene.getChildren() == null ? null : scene.getChildren().get(0);
		sb.append("scene: ").append(layer == null ? scene.getClass().getSimpleName() : layer.getClass().getSimpleName()).append('\n');
		for (CCNode node : nodes(scene)) {
			if (!shown(node)) {
				continue;
			}
			if (node instanceof Button) {
				sb.append("  button at ").append(node.getPosition()).append('\n');
			} else if (node instanceof CCLabel) {
				sb.append("  label \"").append(((CCLabel) node).getString()).append("\"\n");
			} else if (node instanceof CCSprite && ((CCSprite) node).getTexture() != null) {
				sb.append("  sprite ").append(((CCSprite) node).getTexture().getName()).append('\n');
			}
		}
		return sb.toString();
	}
}
