package br.com.pelrerel.olimpiada.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.nodes.Button;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a player would: start, splash, touches on the game surface, time passing. */
public class AppDriver {
	public final ActivityController<OlimbahiadasActivity> controller;
	public final OlimbahiadasActivity activity;

	public AppDriver() {
		// A new process starts with a new sound engine; tests share one JVM.
		SoundEngine.purgeSharedEngine();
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

	/**
	 * From the choose-game menu: steps back with Prev to the first modality and on with Next to this
	 * one, taps the middle of the screen, and when the tutorial shows its box, taps again; the game's
	 * countdown then starts.
	 */
	public void enter(Modality modality) {
		while (!buttons("buttonPrevious").isEmpty()) {
			tap(button("buttonPrevious"));
		}
		for (int i = 0; i < modality.ordinal(); i++) {
			tap(button("buttonNext"));
		}
		CGSize win = CCDirector.sharedDirector().winSize();
		tap(win.width / 2, win.height / 2);
		idle(1100);
		tap(win.width / 2, win.height / 2);
	}

	/** Alternate taps on the two run (swim, run-up) buttons, one every gap milliseconds. */
	public void runTaps(int taps, long gap) {
		for (int i = 0; i < taps; i++) {
			List<Button> buttons = buttons("buttons/buttonProgress");
			if (buttons.size() == 2) {
				tap(buttons.get(i % 2));
			}
			idle(gap);
		}
	}

	/**
	 * How far, on the screen, the first shown sprite with the image lies ahead of the character (the
	 * shown sprite of a character/ image).
	 */
	public float aheadOfCharacter(String image) {
		Float target = null, character = null;
		for (CCNode node : nodes(scene())) {
			if (node instanceof CCSprite && shown(node) && ((CCSprite) node).getTexture() != null) {
				String name = ((CCSprite) node).getTexture().getName();
				if (target == null && name.contains(image)) {
					target = onScreen(node).x;
				}
				if (character == null && name.contains("/character/")) {
					character = onScreen(node).x;
				}
			}
		}
		return target - character;
	}

	/** Runs (alternate taps every gap ms) until the sprite with the image is at most px ahead. */
	public void runUntil(String image, float px, long gap) {
		for (int i = 0; i < 1000 && aheadOfCharacter(image) > px; i++) {
			runTaps(1, gap);
		}
	}

	/** Lets time pass until a layer of the class shows, at most the given milliseconds. */
	public void awaitLayer(Class<?> layer, long maxMillis) {
		for (long t = 0; t < maxMillis && !layer.isInstance(layer()); t += 100) {
			idle(100);
		}
	}

	/** The running scene's first child: its layer. */
	public CCNode layer() {
		return scene().getChildren().get(0);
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

	/** Taps the centre of a button, where it is on the screen. */
	public void tap(Button button) {
		CGPoint p = onScreen(button);
		tap(p.x, p.y);
	}

	/** The buttons of the running scene showing an image whose name contains the text, in scene order. */
	public List<Button> buttons(String image) {
		List<Button> found = new ArrayList<Button>();
		for (CCNode node : nodes(scene())) {
			if (node instanceof Button && shown(node)) {
				for (CCNode child : node.getChildren()) {
					if (((CCSprite) child).getTexture().getName().contains(image)) {
						found.add((Button) node);
						break;
					}
				}
			}
		}
		return found;
	}

	public Button button(String image) {
		List<Button> found = buttons(image);
		if (found.isEmpty()) {
			throw new AssertionError("no button " + image + " in\n" + describe());
		}
		return found.get(0);
	}

	/** The shown button whose label reads the text. */
	public Button buttonWithText(String text) {
		for (CCNode node : nodes(scene())) {
			if (node instanceof Button && shown(node)) {
				for (CCNode child : nodes(node)) {
					if (child instanceof CCLabel && text.equals(((CCLabel) child).getString()) && shown(child)) {
						return (Button) node;
					}
				}
			}
		}
		throw new AssertionError("no button \"" + text + "\" in\n" + describe());
	}

	/** The dialog on top, if it shows. */
	public AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public String dialogMessage() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** The messages of the alert dialogs that show, oldest first. */
	public List<String> dialogMessages() {
		List<String> messages = new ArrayList<String>();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	/** Presses the dialog's button with the text. */
	public void press(String text) {
		AlertDialog dialog = dialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			android.widget.Button button = dialog.getButton(which);
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				idle(10);
				return;
			}
		}
		throw new AssertionError("no " + text + " in the dialog " + dialogMessage());
	}

	/** Types into the text field of the dialog on top. */
	public void type(String text) {
		find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
	}

	/** Whether a label shows the text within a second (labels may blink). */
	public boolean sees(String text) {
		for (int t = 0; t < 1000 && !labels().contains(text); t += 50) {
			idle(50);
		}
		return labels().contains(text);
	}

	/** The texts of the labels shown. */
	public List<String> labels() {
		List<String> texts = new ArrayList<String>();
		for (CCNode node : nodes(scene())) {
			if (node instanceof CCLabel && shown(node)) {
				texts.add(((CCLabel) node).getString());
			}
		}
		return texts;
	}

	/** A node's position in the scene: its own plus its (layer) ancestors'. */
	public static CGPoint onScreen(CCNode node) {
		CGPoint p = node.getPosition();
		for (CCNode n = node.getParent(); n != null; n = n.getParent()) {
			p.x += n.getPosition().x;
			p.y += n.getPosition().y;
		}
		return p;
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
				sb.append("  button at ").append(onScreen(node)).append('\n');
			} else if (node instanceof CCLabel) {
				sb.append("  label \"").append(((CCLabel) node).getString()).append("\"\n");
			} else if (node instanceof CCSprite && ((CCSprite) node).getTexture() != null) {
				sb.append("  sprite ").append(((CCSprite) node).getTexture().getName()).append('\n');
			}
		}
		return sb.toString();
	}
}
