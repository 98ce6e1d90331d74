// Stand-in for the cocos2d-android engine's CCNode (not the engine itself): a scene-graph node with
// children, transform fields and scheduled work, and no drawing. Scheduled work is ticked by the
// CCDirector stand-in, and only while the node is in the running scene.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	public CGPoint position_ = CGPoint.zero();
	public CGSize contentSize_ = CGSize.make(0, 0);
	public boolean visible_ = true;

	protected CGPoint anchorPoint_ = CGPoint.zero();
	/** False for layers and scenes: the anchor does not move them, their position is their corner. */
	protected boolean isRelativeAnchorPoint_ = true;
	protected float scaleX_ = 1, scaleY_ = 1, rotation_;
	protected int zOrder_, tag_ = -1;
	protected CCNode parent_;
	protected List<CCNode> children_;
	protected List<CCAction> actions_ = new ArrayList<CCAction>();

	private final Map<Object, Timer> timers_ = new LinkedHashMap<Object, Timer>();

	// ---- children

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder_);
	}

	public CCNode addChild(CCNode child, int z) {
		// As in the engine (whose check is an assert, off on Android), a child that has a parent is
		// taken over by this node.
		if (children_ == null) {
			children_ = new ArrayList<CCNode>();
		}
		child.zOrder_ = z;
		child.parent_ = this;
		insertChild(child);
		return this;
	}

	private void insertChild(CCNode child) {
		int i = 0;
		while (i < children_.size() && children_.get(i).zOrder_ <= child.zOrder_) {
			i++;
		}
		children_.add(i, child);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || children_ == null || !children_.remove(child)) {
			return;
		}
		child.parent_ = null;
		if (cleanup) {
			child.cleanup();
		}
	}

	public void removeAllChildren(boolean cleanup) {
		if (children_ == null) {
			return;
		}
		for (CCNode child : new ArrayList<CCNode>(children_)) {
			removeChild(child, cleanup);
		}
	}

	public void reorderChild(CCNode child, int z) {
		if (children_ != null && children_.remove(child)) {
			child.zOrder_ = z;
			insertChild(child);
		}
	}

	/** The live list, null while the node has no children (as the engine hands it out). */
	public List<CCNode> getChildren() {
		return children_;
	}

	public CCNode getParent() {
		return parent_;
	}

	public int getTag() {
		return tag_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	// ---- transform

	public void setPosition(CGPoint point) {
		position_ = CGPoint.make(point.x, point.y);
	}

	public void setPosition(float x, float y) {
		position_ = CGPoint.make(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(CGPoint point) {
		anchorPoint_ = CGPoint.make(point.x, point.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_ = CGPoint.make(x, y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
	}

	public void setContentSize(CGSize size) {
		contentSize_ = CGSize.make(size.width, size.height);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setScale(float scale) {
		scaleX_ = scaleY_ = scale;
	}

	public float getScale() {
		return scaleX_;
	}

	public void setScaleX(float scale) {
		scaleX_ = scale;
	}

	public void setScaleY(float scale) {
		scaleY_ = scale;
	}

	public void setRotation(float rotation) {
		rotation_ = rotation;
	}

	public float getRotation() {
		return rotation_;
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public boolean getVisible() {
		return visible_;
	}

	/**
	 * The content rectangle in the parent's space: scaled, rotated clockwise by the rotation in
	 * degrees, and placed by the position and, unless relative anchoring is off, the anchor point.
	 */
	public CGRect getBoundingBox() {
		float ax = isRelativeAnchorPoint_ ? anchorPoint_.x * contentSize_.width : 0;
		float ay = isRelativeAnchorPoint_ ? anchorPoint_.y * contentSize_.height : 0;
		double rad = -Math.toRadians(rotation_);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float[][] corners = { { 0, 0 }, { contentSize_.width, 0 }, { 0, contentSize_.height },
				{ contentSize_.width, contentSize_.height } };
		for (float[] c : corners) {
			float x = (c[0] - ax) * scaleX_;
			float y = (c[1] - ay) * scaleY_;
			float rx = position_.x + x * cos - y * sin;
			float ry = position_.y + x * sin + y * cos;
			minX = Math.min(minX, rx);
			minY = Math.min(minY, ry);
			maxX = Math.max(maxX, rx);
			maxY = Math.max(maxY, ry);
		}
		return CGRect.make(minX, minY, maxX - minX, maxY - minY);
	}

	// ---- actions, drawing

	public CCAction runAction(CCAction action) {
		actions_.add(action);
		return action;
	}

	public void stopAction(CCAction action) {
		actions_.remove(action);
	}

	/** Draws nothing: the stand-in has no renderer. */
	public void draw(GL10 gl) {
	}

	// ---- scheduling

	/** Calls the public method name(float dt) every frame. */
	public void schedule(String name) {
		schedule(name, 0);
	}

	public void schedule(String name, float interval) {
		schedule(name, interval, -1);
	}

	/** Calls name(float dt) each time interval seconds have passed, repeat times (-1: until unscheduled). */
	public void schedule(String name, float interval, int repeat) {
		final Method method;
		try {
			method = getClass().getMethod(name, float.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no public method " + name + "(float) in " + getClass().getName(), e);
		}
		timers_.put(name, new Timer(name, interval, repeat, new UpdateCallback() {
			@Override
			public void update(float dt) {
				try {
					method.invoke(CCNode.this, dt);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	public void schedule(UpdateCallback callback, float interval, int repeat) {
		timers_.put(callback, new Timer(callback, interval, repeat, callback));
	}

	public void unschedule(String name) {
		timers_.remove(name);
	}

	public void unschedule(UpdateCallback callback) {
		timers_.remove(callback);
	}

	/** Stops this node's and its children's actions and scheduled work. */
	public void cleanup() {
		actions_.clear();
		timers_.clear();
		if (children_ != null) {
			for (CCNode child : new ArrayList<CCNode>(children_)) {
				child.cleanup();
			}
		}
	}

	/** Called by the director each frame for the nodes of the running scene. */
	void tick(float dt) {
		for (Timer timer : new ArrayList<Timer>(timers_.values())) {
			if (timers_.get(timer.key) == timer) {
				timer.update(dt);
			}
		}
	}

	private class Timer {
		final Object key;
		final float interval;
		int remaining;
		float elapsed;
		final UpdateCallback callback;

		Timer(Object key, float interval, int repeat, UpdateCallback callback) {
			this.key = key;
			this.interval = interval;
			this.remaining = repeat;
			this.callback = callback;
		}

		void update(float dt) {
			elapsed += dt;
			if (elapsed < interval) {
				return;
			}
			float fired = elapsed;
			elapsed = 0;
			if (remaining > 0 && --remaining == 0 && timers_.get(key) == this) {
				timers_.remove(key);
			}
			callback.update(fired);
		}
	}
}
