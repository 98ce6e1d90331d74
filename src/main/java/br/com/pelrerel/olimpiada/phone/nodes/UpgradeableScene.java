/*
 * A cocos2d scene that holds one BasicMenuLayer as its child and forwards updateScene to that
 * layer's update; create returns the same kind of object typed as a plain CCScene.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import br.com.pelrerel.olimpiada.phone.menus.BasicMenuLayer;

import org.cocos2d.layers.CCScene;

public class UpgradeableScene extends CCScene {

	protected BasicMenuLayer mScreenLayer;

	public static CCScene create() {
		return createUpgradeableScene();
	}

	public static UpgradeableScene createUpgradeableScene() {
		return new UpgradeableScene();
	}

	protected UpgradeableScene() {
		// Left to do nothing...
	}

	public void setLayer(BasicMenuLayer screenLayer) {
		// Each call adds the given layer as another child; only the latest one is kept in
		// mScreenLayer and receives updates.
		this.mScreenLayer = screenLayer;
		addChild(mScreenLayer);
	}

	public BasicMenuLayer getLayer() {
		return mScreenLayer;
	}

	public void updateScene() {
		// Before setLayer is called there is no layer, so updateScene does nothing.
		if (mScreenLayer != null) {
			mScreenLayer.update();
		}
	}
}
