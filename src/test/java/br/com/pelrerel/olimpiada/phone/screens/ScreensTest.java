/*
 * Opens the ranking and medals screens from the main menu and checks what they show and how their
 * dialogs behave: logged in with a GameService running, logged out, and with the service stopped.
 * setUp fixes the selected modality on both the choose-game and ranking layers, starts the app and
 * the service, and taps home so each test begins on the main menu. Other players' scores are
 * seeded through the same ranking update the app uses, logging in as each of them in turn. Labels
 * are read from the cocos2d scene to check their text, order and color. tearDown stops the service
 * unless a test has already stopped it and set it to null.
 */
package br.com.pelrerel.olimpiada.phone.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.AppDriver;
import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.games.GameRun;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.managers.RankingManager;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.menus.MainScreenLayer;
import br.com.pelrerel.olimpiada.phone.models.Medal;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.ModalityScores;
import br.com.pelrerel.olimpiada.phone.models.Ranking;
import br.com.pelrerel.olimpiada.phone.models.Score;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import gameservice.GameService;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ranking and medals screens, logged in (against the game service stand-in) and out. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Id of the player under test; ranking rows read "N° Jogador " followed by it.
	 */
	static final String USER = "555";

	AppDriver app;
	GameService service;

	@Before
	public void setUp() throws Exception {
		ChooseGameLayer.sSelectedModality = Modality.ModalityRun;
		RankingLayer.sSelectedModality = Modality.ModalityRun;
		app = AppDriver.startPastSplash();
		service = new GameService(app.activity.getString(R.string.olimbahiadas_ws),
				app.activity.getString(R.string.crypto_aes_key)).start();
		app.tap(app.button("menus/home/buttons/buttonHome"));
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.stop();
		}
	}

	/**
	 * The token varies by test; an empty one is used below to reach an expired session.
	 */
	static void logIn(String token) {
		FacebookManager.registerFacebookLogin(new Pair<String, Long>(token, System.currentTimeMillis() + 60000));
		FacebookManager.setUserInfo(new Pair<String, String>(USER, "Ana"));
	}

	/** Scores of other players that the service keeps. */
	void othersPlayed(float... times) {
		// Score i is added while the user is 900 + i, so 10.5 belongs to 900, 11 to 901, and so
		// on. It is sent with no callback, and waiting for the local list to empty shows that the
		// update took it.
		for (int i = 0; i < times.length; i++) {
			FacebookManager.setUserInfo(new Pair<String, String>(String.valueOf(900 + i), "Outro"));
			ScoreManager.addMyScore(times[i], Modality.ModalityRun);
			FacebookManager.registerFacebookLogin(new Pair<String, Long>("t", System.currentTimeMillis() + 60000));
			br.com.pelrerel.olimpiada.phone.providers.RankingProvider.getInstance().updateRanking(null, false);
			app.waitFor(() -> ScoreManager.getMyScores(Modality.ModalityRun).getScores().isEmpty());
		}
	}

	CCLabel label(String text) {
		// Searches every node of the current scene, so a label is found at any depth; a missing
		// text fails and lists the labels present.
		for (CCNode node : AppDriver.nodes(app.scene())) {
			if (node instanceof CCLabel && text.equals(((CCLabel) node).getString())) {
				return (CCLabel) node;
			}
		}
		throw new AssertionError(text + " not in " + app.labels());
	}

	@Test
	public void rankingShowsTheTopThreeASeparatorAndThePlayersBestInYellow() {
		// Four others run 10.5 to 12 and the player 13, which makes the player fifth. The screen
		// lists the top three, a dashed separator and the player's own row, so fourth place, 903
		// at 12, is not shown.
		othersPlayed(10.5f, 11f, 11.5f, 12f);
		logIn("token");
		ScoreManager.addMyScore(13f, Modality.ModalityRun);
		RankingManager.forceUpdate();

		app.tap(app.buttonWithText("Ranking"));
		app.waitFor(() -> app.labels().contains("5\u00b0 Jogador " + USER));
		assertTrue(app.labels().toString(), app.labels().containsAll(java.util.Arrays.asList(
				"1\u00b0 Jogador 900", "2\u00b0 Jogador 901", "3\u00b0 Jogador 902", "5\u00b0 Jogador " + USER)));
		assertFalse(app.labels().contains("4\u00b0 Jogador 903"));
		assertTrue(app.labels().stream().anyMatch(text -> text.startsWith("-----")));
		// Only the player's row is yellow; the other rows stay white.
		assertEquals(ccColor3B.ccc3(255, 255, 0), label("5\u00b0 Jogador " + USER).getColor());
		assertEquals(ccColor3B.ccc3(255, 255, 255), label("1\u00b0 Jogador 900").getColor());

		// Next moves the ranking layer's own static selection to RunWithObstacles; previous brings
		// back the 100 m list with the player still fifth.
		app.tap(app.button("buttonNext"));
		assertEquals(Modality.ModalityRunWithObstacles, RankingLayer.sSelectedModality);
		assertTrue(app.describe().contains("textRunWithObstacles"));
		app.tap(app.button("buttonPrevious"));
		assertTrue(app.labels().contains("5\u00b0 Jogador " + USER));
		app.tap(app.button("menus/home/buttons/buttonHome"));
		assertTrue(app.layer() instanceof MainScreenLayer);
	}

	@Test
	public void aModalitysRankingRetriesTheGameOrGoesHomeToChooseGame() {
		logIn("token");
		app.tap(app.buttonWithText("Jogar"));
		// A full race ends on its ranking, where OK closes the dialog shown over it, and retry
		// starts a new GameRun inside a game scene.
		app.enter(Modality.ModalityRun);
		app.idle(6000);
		app.runTaps(600, 40);
		app.awaitLayer(RankingLayer.class, 30000);
		app.waitFor(() -> app.labels().contains("1\u00b0 Jogador " + USER));
		app.press("OK");

		app.tap(app.button("buttonRetry"));
		assertTrue(((GameScene) app.scene()).getGame() instanceof GameRun);
		app.idle(6000);
		app.runTaps(600, 40);
		app.awaitLayer(RankingLayer.class, 30000);
		// The test waits until no dialog remains; from a modality's ranking, home goes to choose
		// game, not the main menu.
		app.waitFor(() -> app.dialog() == null);
		app.tap(app.button("menus/home/buttons/buttonHome"));
		assertTrue(app.layer() instanceof ChooseGameLayer);
	}

	@Test
	public void aRankingErrorAsksToRetry() {
		logIn("token");
		// Clearing the field keeps tearDown from stopping the service twice. Opening the ranking
		// then ends in the retry question, and Cancelar returns to the main menu.
		service.stop();
		service = null;
		app.tap(app.buttonWithText("Ranking"));
		app.waitFor(() -> app.dialog() != null && app.dialogMessage().contains("erro"));
		assertEquals("Houve um erro durante a atualiza\u00e7\u00e3o do Ranking. Deseja tentar novamente?", app.dialogMessage());
		app.press("Cancelar");
		assertTrue(app.layer() instanceof MainScreenLayer);
	}

	@Test
	public void anExpiredSessionClearsTheLoginAndAsksToLogInAgain() {
		// An empty token makes the ranking update report an expired session, which logs the user
		// out; OK then opens the login prompt again.
		logIn("");
		app.tap(app.buttonWithText("Ranking"));
		app.waitFor(() -> !FacebookManager.isLogged());
		assertFalse(FacebookManager.isLogged());
		assertEquals("Sua sess\u00e3o no Facebook expirou. Deseja entrar novamente?", app.dialogMessage());
		app.press("OK");
		app.type("Ana");
		app.press("Entrar");
		assertTrue(FacebookManager.isLogged());
	}

	@Test
	public void loggedOutTheRankingAsksToLogInAndDecliningShowsAMessageOrLeaves() {
		// Logged out, a finished race lands on its ranking with a login question. Declining leaves
		// a notice on that screen instead of leaving it.
		app.tap(app.buttonWithText("Jogar"));
		app.enter(Modality.ModalityRun);
		app.idle(6000);
		app.runTaps(600, 40);
		app.awaitLayer(RankingLayer.class, 30000);
		assertTrue(app.dialogMessage().startsWith("Fa\u00e7a login no Facebook"));
		app.press("Cancelar");
		assertTrue(app.labels().contains("\u00c9 necess\u00e1rio estar conectado no Facebook"));
		assertTrue(app.layer() instanceof RankingLayer);

		// Two home taps go from the modality's ranking through choose game to the main menu. From
		// there, declining the ranking's login question goes straight back.
		app.tap(app.button("menus/home/buttons/buttonHome"));
		app.tap(app.button("menus/home/buttons/buttonHome"));
		app.tap(app.buttonWithText("Ranking"));
		app.press("Cancelar");
		assertTrue(app.layer() instanceof MainScreenLayer);
	}

	@Test
	public void theUnlockDialogsInvitesGoToTheGameServiceUntilTripleJumpOpens() {
		logIn("token");
		app.tap(app.buttonWithText("Jogar"));
		// The triple jump's unlock dialog asks for ten invites. OK opens an input for
		// comma-separated ids and Enviar sends them; once the count reaches 10, the middle tap
		// opens the tutorial.
		app.enter(Modality.ModalityTripleJump);
		assertTrue(app.dialogMessage(), app.dialogMessage().contains("convidar 10 amigos"));
		app.press("OK");
		app.type("1,2,3,4,5,6,7,8,9,10");
		app.press("Enviar");
		app.waitFor(() -> FacebookManager.getInvitedFriends() == 10);
		assertEquals(10, FacebookManager.getInvitedFriends());

		app.tap(240, 200);
		assertTrue(app.describe(), app.layer() instanceof br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialTripleJump);
	}

	@Test
	public void savedStateAndALoginSyncSurviveANewActivity() {
		logIn("token");
		app.tap(app.button("buttonSettings"));
		// Sound and music are turned off and a score is left local before the activity is
		// destroyed. The new activity must keep both settings and the login, and its startup sync
		// must send the 11 s run, earning medal 3 and first place.
		app.tap(app.buttonWithText("Som: Ligado"));
		app.tap(app.buttonWithText("M\u00fasica: Ligada"));
		ScoreManager.addMyScore(11f, Modality.ModalityRun);
		app.controller.pause().stop().destroy();

		AppDriver again = AppDriver.startPastSplash();
		again.waitFor(() -> MedalsManager.getMyMedals().isUpdated() && RankingManager.getRanking().isUpdated());
		assertTrue(FacebookManager.isLogged());
		assertTrue(MedalsManager.getMyMedals().hasMedal(3));
		assertEquals(Integer.valueOf(1), RankingManager.getRanking().getModalityScore(Modality.ModalityRun).getMyBestScore().getPosition());
		again.tap(again.button("menus/home/buttons/buttonHome"));
		again.tap(again.button("buttonSettings"));
		assertTrue(again.labels().containsAll(java.util.Arrays.asList("Som: Desligado", "M\u00fasica: Desligada", "Sair do Facebook")));
	}

	/**
	 * Every text field carries the id, so each label on screen can be matched to its medal.
	 */
	static Medal medal(int id, boolean accrued) {
		Medal medal = new Medal(id);
		medal.setGame("Jogo " + id);
		medal.setBadge("Medalha " + id);
		medal.setHow("Como ganhar a " + id);
		medal.setMessage("Mensagem " + id);
		medal.setAccrued(accrued);
		return medal;
	}

	@Test
	public void medalsShowEarnedFirstThreeAtATimeAndTellHowToEarnThem() {
		logIn("token");
		// Earned medals come first (2, 5), then the rest in the order added, three rows at a time,
		// with badge and message upper-cased.
		Medals medals = new Medals();
		medals.add(medal(1, false));
		medals.add(medal(2, true));
		medals.add(medal(4, false));
		medals.add(medal(5, true));
		medals.add(medal(13, false));
		MedalsManager.setMyMedals(medals.setUpdated());

		app.tap(app.buttonWithText("Medalhas"));
		assertEquals(java.util.Arrays.asList("MEDALHA 2", "MENSAGEM 2", "MEDALHA 5", "MENSAGEM 5", "MEDALHA 1", "MENSAGEM 1"),
				app.labels());
		// Each down moves the window one row: after two taps the rows are 1, 4 and 13, and label
		// index 2, the second row's badge, is MEDALHA 4. A third down changes nothing because 13
		// is already last, and up returns the rows to 5, 1 and 4.
		app.tap(app.button("buttonDown"));
		app.tap(app.button("buttonDown"));
		assertEquals("MEDALHA 4", app.labels().get(2));
		app.tap(app.button("buttonDown"));
		assertEquals("MEDALHA 4", app.labels().get(2));
		app.tap(app.button("buttonUp"));
		assertEquals("MEDALHA 1", app.labels().get(2));

		// Taps half a cell height below the point onScreen gives for the cell holding medal 1; for
		// an unearned medal, the dialog tells how to earn it.
		CCNode cell = label("MEDALHA 1").getParent();
		org.cocos2d.types.CGPoint p = AppDriver.onScreen(cell);
		app.tap(p.x, p.y - cell.getContentSize().height / 2);
		assertEquals("Como ganhar a 1", app.dialogMessage());
	}

	@Test
	public void staleMedalsAreRefreshedFromTheService() {
		logIn("token");
		// With no medals loaded, opening the screen fetches them from the service; the badges
		// appear upper-cased.
		app.tap(app.buttonWithText("Medalhas"));
		app.waitFor(() -> app.labels().contains("VELOCISTA"));
		assertTrue(app.labels().contains("BRA\u00c7O DE OURO"));
		assertTrue(MedalsManager.getMyMedals().isUpdated());
	}

	@Test
	public void aMedalsErrorAsksToRetryAndDecliningWithNoMedalsGoesBack() {
		logIn("token");
		// With the service gone, the medals screen asks to retry; declining while no medals are
		// held returns to the main menu.
		service.stop();
		service = null;
		app.tap(app.buttonWithText("Medalhas"));
		app.waitFor(() -> app.dialog() != null && app.dialogMessage().contains("erro"));
		assertEquals("Houve um erro durante a obten\u00e7\u00e3o da Medalhas. Deseja tentar novamente?", app.dialogMessage());
		app.press("Cancelar");
		assertTrue(app.layer() instanceof MainScreenLayer);
	}
}
