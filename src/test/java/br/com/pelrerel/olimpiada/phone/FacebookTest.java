/*
 * Drives the app's Facebook features through the real activity, as a player would, using AppDriver
 * for menus and dialogs. Each test checks FacebookManager's state and the messages the dialogs
 * show. Each test starts on the main screen, reached from the choose-game menu with the home
 * button once the splash ends. Logging in means typing a name into the login dialog and pressing
 * its confirm button.
 */
package br.com.pelrerel.olimpiada.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.menus.MainScreenLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook through OlimbahiadasActivity: login, user info, logout, invites, retries. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * The invite dialog's message. It is compared as a whole string, so any change to the app's
	 * wording breaks these tests.
	 */
	static final String INVITE = "Convide 10 amigos para jogar 'Olimp\u00edadas do Bahianinho'";

	AppDriver app;

	@Before
	public void setUp() {
		// This is a static field and outlives a single test, so it is set before start to give
		// each test the same selected modality.
		ChooseGameLayer.sSelectedModality = Modality.ModalityRun;
		app = AppDriver.startPastSplash();
		// The main screen is where the buttonFacebook and buttonSettings images are looked up.
		app.tap(app.button("menus/home/buttons/buttonHome"));
		assertTrue(app.layer() instanceof MainScreenLayer);
	}

	@Test
	public void theFacebookButtonLogsInAndThenInvitesOrInvitesAtOnce() {
		// While logged out, this button opens the login dialog first, and the invite dialog
		// follows the login at once.
		app.tap(app.button("buttonFacebook"));
		app.type("Ana");
		app.press("Entrar");

		assertTrue(FacebookManager.isLogged());
		assertEquals("Ana", FacebookManager.getUserInfo().second);
		// The user id is held as a string. Parsing it with Long.valueOf also fails the test if it
		// is not a number.
		assertTrue(Long.valueOf(FacebookManager.getUserInfo().first) > 0);
		assertEquals(INVITE, app.dialogMessage());
		// Friend ids are typed as a comma-separated list.
		app.type("11, 12");
		app.press("Enviar");
		// An invite sent on the first try shows no confirmation. Success messages appear only
		// after a retry, as the last test checks.
		assertNull("no success message without a retry", app.dialog());

		// Now that the user is logged in, the same button goes straight to the invite dialog.
		app.tap(app.button("buttonFacebook"));
		assertEquals(INVITE, app.dialogMessage());
		app.press("Cancelar");
		assertNull(app.dialog());
	}

	@Test
	public void settingsLogInAndOut() {
		app.tap(app.button("buttonSettings"));
		app.tap(app.buttonWithText("Entrar no Facebook"));
		app.type("Ana");
		app.press("Entrar");
		assertTrue(FacebookManager.isLogged());
		assertTrue(app.labels().contains("Sair do Facebook"));

		// Logging out clears both the manager's user info and the SDK session, and the settings
		// label switches back.
		app.tap(app.buttonWithText("Sair do Facebook"));
		assertFalse(FacebookManager.isLogged());
		assertNull(FacebookManager.getUserInfo());
		assertFalse(app.activity.getFacebookSdk().isSessionValid());
		assertTrue(app.labels().contains("Entrar no Facebook"));
	}

	@Test
	public void aFailedLoginRetriesSilentlyThreeTimesThenAsksAndTheChosenRetryReportsSuccess() {
		app.tap(app.button("buttonSettings"));
		app.tap(app.buttonWithText("Entrar no Facebook"));
		// No name is typed, so each press is a failed login. The first three failures retry
		// without any message, so the dialog on top is never the failure question.
		for (int attempt = 0; attempt < 3; attempt++) {
			app.press("Entrar");
			assertFalse("the retry is silent", app.dialogMessage().contains("falhou"));
		}
		app.press("Entrar");
		assertEquals("O Login no Facebook falhou. Deseja tentar novamente?", app.dialogMessage());

		// Choosing to retry reopens the login dialog. The successful login then leaves two alert
		// dialogs showing, oldest first: the login message and the user-data message.
		app.press("Sim");
		app.type("Ana");
		app.press("Entrar");
		assertTrue(FacebookManager.isLogged());
		assertEquals(java.util.Arrays.asList("Login no Facebook com sucesso!", "Dados do usu\u00e1rio obtidos com sucesso!"),
				app.dialogMessages());
	}
}
