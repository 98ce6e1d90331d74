/*
 * Holds one BaseDynamic game layer and forwards start, pause and resume to it. setGame must run
 * before startGame, onPause or onResume, because each of them calls into mGame.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import br.com.pelrerel.olimpiada.phone.dynamics.BaseDynamic;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;

import org.cocos2d.layers.CCScene;

public class GameScene extends CCScene {
	protected BaseDynamic mGame;

	public static GameScene node() {
		return new GameScene();
	}

	protected GameScene() {
	}

	public void setGame(BaseDynamic aGame) {
		mGame = aGame;
		addChild(mGame);
	}

	public BaseDynamic getGame() {
		return mGame;
	}

	public GameScene startGame() {
		mGame.startGame();
		return this;
	}

	public void onPause() {
		PinutsLog.d(this, "onPause");
		mGame.pauseButtonClicked(this);
	}

	public void onResume() {
		PinutsLog.d(this, "onResume");
		mGame.resumeButtonClicked(this);
	}

}
