/*
 * Checks how the app starts. While the splash plays, the game surface is hidden and sound is
 * muted. Once the video completes, or after a pause and resume, the surface shows, sound is
 * unmuted, and the running scene holds the choose-game menu with the 100 m run selected.
 */
package br.com.pelrerel.olimpiada.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;

import org.cocos2d.sound.SoundEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashCompletesIntoTheChooseGameMenuShowingThe100mRun() {
		AppDriver app = new AppDriver();
		// completeSplash has not been called yet, so the surface is still GONE.
		assertEquals(View.GONE, app.surface().getVisibility());
		assertTrue(SoundEngine.sharedEngine().isMute());

		app.completeSplash();
		app.idle(1500);

		assertEquals(View.VISIBLE, app.surface().getVisibility());
		assertFalse(SoundEngine.sharedEngine().isMute());
		assertTrue(((UpgradeableScene) app.scene()).getLayer() instanceof ChooseGameLayer);
		assertTrue(app.describe(), app.describe().contains("menus/chooseGame/texts/textRun100Meters.png"));
		// The music loads on the app's own thread, so the test waits in real time, up to five
		// seconds, until the current sound is no longer -1.
		app.waitFor(() -> SoundEngine.sharedEngine().getCurrentSound() != -1);
		assertEquals(R.raw.music_menu, SoundEngine.sharedEngine().getCurrentSound());
		assertTrue(SoundEngine.sharedEngine().isSoundPlaying());
	}

	@Test
	public void aPauseAndResumeDuringTheSplashGoesStraightToTheGame() {
		AppDriver app = new AppDriver();
		// A pause and resume with no completeSplash call also ends the splash, and 100 ms of
		// looper time is enough here.
		app.controller.pause().resume();
		app.idle(100);
		assertEquals(View.VISIBLE, app.surface().getVisibility());
		assertFalse(SoundEngine.sharedEngine().isMute());
		assertTrue(((UpgradeableScene) app.scene()).getLayer() instanceof ChooseGameLayer);
	}
}
