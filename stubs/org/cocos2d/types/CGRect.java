// Stand-in for the cocos2d-android engine's CGRect (not the engine itself): an origin and a size.
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect() {
		this(0, 0, 0, 0);
	}

	public CGRect(float x, float y, float width, float height) {
		origin = CGPoint.make(x, y);
		size = CGSize.make(width, height);
	}

	public static CGRect make(float x, float y, float width, float height) {
		return new CGRect(x, y, width, height);
	}

	public static CGRect make(CGPoint origin, CGSize size) {
		return new CGRect(origin.x, origin.y, size.width, size.height);
	}

	public static float minX(CGRect r) {
		return r.origin.x;
	}

	public static float minY(CGRect r) {
		return r.origin.y;
	}

	public static float maxX(CGRect r) {
		return r.origin.x + r.size.width;
	}

	public static float maxY(CGRect r) {
		return r.origin.y + r.size.height;
	}

	@Override
	public String toString() {
		return "[" + origin + " " + size + "]";
	}
}
