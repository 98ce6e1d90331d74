/*
 * Drives the running app through its menus by tapping named buttons and labels, then checks which
 * layer is shown, what the sound engine and preferences report, and what page the overlay web view
 * loaded. setUp fixes the chosen modality and starts the app past its splash, where it stands on
 * the choose-game screen. Tests that need the main menu first pass through toMainScreen. The
 * selected modality is a static field on ChooseGameLayer, so it is set again on every run instead
 * of keeping an earlier test's choice.
 */
package br.com.pelrerel.olimpiada.phone.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.pelrerel.olimpiada.phone.AppDriver;
import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.managers.PreferencesManager;
import br.com.pelrerel.olimpiada.phone.screens.AboutLayer;
import br.com.pelrerel.olimpiada.phone.screens.CopyrightLayer;
import br.com.pelrerel.olimpiada.phone.screens.MedalsLayer;
import br.com.pelrerel.olimpiada.phone.screens.RankingLayer;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialRun;

import org.cocos2d.sound.SoundEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen, its settings and the choose-game menu, used as a player would. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	AppDriver app;

	@Before
	public void setUp() {
		// Set before the app starts so the choose-game screen opens on the first modality, where
		// no previous button is shown.
		ChooseGameLayer.sSelectedModality = Modality.ModalityRun;
		app = AppDriver.startPastSplash();
	}

	/**
	 * Past the splash the app is on choose game, so its home button leads to the main menu; the
	 * assert stops the test here if it did not.
	 */
	void toMainScreen() {
		app.tap(app.button("menus/home/buttons/buttonHome"));
		assertTrue(app.layer() instanceof MainScreenLayer);
	}

	@Test
	public void mainScreenOpensEachScreen() {
		toMainScreen();
		app.tap(app.buttonWithText("Jogar"));
		assertTrue(app.layer() instanceof ChooseGameLayer);

		toMainScreen();
		app.tap(app.buttonWithText("Ranking"));
		assertTrue(app.layer() instanceof RankingLayer);

		// Logged out, the ranking screen asks to log in, and declining with Cancelar returns to
		// the main menu, so no home tap is needed before the next button.
		app.press("Cancelar");
		assertTrue(app.layer() instanceof MainScreenLayer);
		app.tap(app.buttonWithText("Medalhas"));
		assertTrue(app.layer() instanceof MedalsLayer);

		app.press("Cancelar");
		assertTrue(app.layer() instanceof MainScreenLayer);
		app.tap(app.buttonWithText("Sobre"));
		assertTrue(app.layer() instanceof AboutLayer);
	}

	@Test
	public void settingsToggleSoundAndMusicAndHomeGoesBack() {
		toMainScreen();
		app.tap(app.button("buttonSettings"));
		assertTrue(app.labels().containsAll(java.util.Arrays.asList("Som: Ligado", "M\u00fasica: Ligada", "Termos de Uso", "Entrar no Facebook")));

		// The effect count shows the toggle's click sound. The tap that turns sound off still
		// plays its click, while the tap made with sound off plays none even though it turns sound
		// back on.
		int effects = SoundEngine.sharedEngine().getPlayedEffects().size();
		app.tap(app.buttonWithText("Som: Ligado"));
		assertFalse(PreferencesManager.isAudioEnabled());
		int afterToggle = SoundEngine.sharedEngine().getPlayedEffects().size();
		assertTrue(afterToggle > effects);
		app.tap(app.buttonWithText("Som: Desligado"));
		assertEquals("no effect with Som off", afterToggle, SoundEngine.sharedEngine().getPlayedEffects().size());
		assertTrue(PreferencesManager.isAudioEnabled());

		// Waits for the menu music so that turning music off has something to stop.
		app.waitFor(() -> SoundEngine.sharedEngine().isSoundPlaying());
		app.tap(app.buttonWithText("M\u00fasica: Ligada"));
		assertFalse(SoundEngine.sharedEngine().isSoundPlaying());
		app.tap(app.buttonWithText("M\u00fasica: Desligada"));
		// Turning music back on must restart the menu track itself, not just any sound.
		assertEquals(R.raw.music_menu, SoundEngine.sharedEngine().getCurrentSound());
		assertTrue(SoundEngine.sharedEngine().isSoundPlaying());

		// Home from settings brings back the main menu items, and the labels that only settings
		// show must be gone.
		app.tap(app.button("menus/home/buttons/buttonHome"));
		assertTrue(app.labels().contains("Jogar"));
		assertFalse(app.labels().contains("Termos de Uso"));
	}

	@Test
	public void aboutShowsItsPageOverTheSceneUntilHome() {
		toMainScreen();
		app.tap(app.buttonWithText("Sobre"));
		// The about page is an Android WebView put in a container over the game scene; its HTML is
		// loaded as data, so its text is read back through the shadow.
		ViewGroup overlay = app.activity.findViewById(R.id.overlayContainer);
		WebView page = (WebView) overlay.getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Sobre</h1>"));

		app.tap(app.button("menus/home/buttons/buttonHome"));
		// Home must remove the web view from the overlay, not only change the layer beneath it.
		assertEquals(0, overlay.getChildCount());
		assertTrue(app.layer() instanceof MainScreenLayer);
	}

	@Test
	public void termsOfUseOpenTheirLinksOutsideTheApp() {
		toMainScreen();
		app.tap(app.button("buttonSettings"));
		app.tap(app.buttonWithText("Termos de Uso"));
		assertTrue(app.layer() instanceof CopyrightLayer);
		ViewGroup overlay = app.activity.findViewById(R.id.overlayContainer);
		WebView page = (WebView) overlay.getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Termos de Uso</h1>"));

		// Calls the page's client as the WebView would when a link is followed; the link must go
		// out as an ACTION_VIEW intent for another app.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.facebook.com/policies");
		Intent opened = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.facebook.com/policies", opened.getDataString());

		// A link that no installed app opens leaves the page as it is.
		shadowOf(app.activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=x"));
		assertTrue(app.layer() instanceof CopyrightLayer);
	}

	@Test
	public void chooseGameStepsThroughTheModalitiesWithPrevAndNext() {
		// With N modalities, N-1 taps on next go from the first to the last, BowAndArrow, where
		// the next button is no longer shown.
		assertTrue(app.buttons("buttonPrevious").isEmpty());
		for (int i = 1; i < Modality.values().length; i++) {
			app.tap(app.button("buttonNext"));
		}
		assertEquals(Modality.ModalityBowAndArrow, ChooseGameLayer.sSelectedModality);
		assertTrue(app.describe().contains("textBowAndArrow"));
		assertTrue(app.buttons("buttonNext").isEmpty());
		app.tap(app.button("buttonPrevious"));
		// One step back lands on HammerThrow, so it sits just before BowAndArrow, and the
		// description text changes with the selection.
		assertEquals(Modality.ModalityHammerThrow, ChooseGameLayer.sSelectedModality);
		assertTrue(app.describe().contains("textHammer"));
		assertFalse(app.describe().contains("textBowAndArrow"));
	}

	@Test
	public void aTapOutsideTheMiddleThreeFifthsDoesNothing() {
		// Taps at x 60 and x 450 change neither the layer nor the selection; x 240, near the
		// middle, opens the selected modality's tutorial.
		app.tap(60, 300);
		app.tap(450, 300);
		assertTrue(app.layer() instanceof ChooseGameLayer);
		assertEquals(Modality.ModalityRun, ChooseGameLayer.sSelectedModality);
		app.tap(240, 200);
		assertTrue(app.layer() instanceof TutorialRun);
	}

	@Test
	public void aLockedModalityShowsItsUnlockDialogAndEntrarLogsIn() {
		// A locked modality keeps the choose-game screen and shows a dialog naming its conditions;
		// Entrar there opens the login prompt, where a name is typed and confirmed.
		app.enter(Modality.ModalityLongRun);
		assertTrue(app.layer() instanceof ChooseGameLayer);
		assertTrue(app.dialogMessage().contains("entrar no Facebook e completar a corrida de 100 metros"));
		app.press("Entrar");
		app.type("Ana");
		app.press("Entrar");
		assertTrue(FacebookManager.isLogged());
		assertEquals("Ana", FacebookManager.getUserInfo().second);

		// Once logged in, only the remaining condition is listed; the double space in the expected
		// message is part of the text. OK closes the dialog without starting the game.
		app.tap(240, 200);
		assertEquals("Para desbloquear essa modalidade voc\u00ea precisa  completar a corrida de 100 metros em menos de 12 segundos!", app.dialogMessage());
		app.press("OK");
		assertNull(app.dialog());
	}
}
