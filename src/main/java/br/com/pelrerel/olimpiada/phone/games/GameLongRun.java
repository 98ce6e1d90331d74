/*
 * Sets up the long-distance run as a variant of GameRun: scene() wraps a new instance in a
 * GameScene, and initGameParams lets GameRun set its defaults before switching to a 400 m,
 * single-lap track.
 */
package br.com.pelrerel.olimpiada.phone.games;

import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterMovement;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

public class GameLongRun extends GameRun implements Button.ButtonListener {

	public static int sTrackLength = 400;

	public static GameScene scene() {
		GameScene scene = GameScene.node();
		DynamicCharacterMovement game = new GameLongRun();
		scene.setGame(game);
		return scene;
	}

	protected GameLongRun() {
		super();
	}

	@Override
	public void initGameParams() {
		super.initGameParams();

		mModality = ModalitiesManager.Modality.ModalityLongRun;
		mTrackLength = sTrackLength;
		mTrackLengthInPixels = mUtils.pixelsForMeters(mTrackLength);
		mNumberLaps = 1;
		// Integer division, e.g. 400 / 10 = 40 markers; any remainder of the track beyond the last
		// full interval gets no marker.
		mNumberMarkers = mTrackLength / sMarkersDistance;
	}

	@Override
	public void onPressed(Button button) {
		super.onPressed(button);
	}

	@Override
	public void onRelease(Button button) {
		super.onRelease(button);
	}

}
