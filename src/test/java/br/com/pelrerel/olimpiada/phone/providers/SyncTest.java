/*
 * Starts a GameService before each test, using the web-service address and AES key held in the
 * app's resources, logs a user in, and drives the providers against it: RankingProvider sends
 * local scores and reads back the ranking, MedalsProvider fetches medals, and FacebookProvider
 * sends invites. The callbacks record one short string per call in events, and awaitEvent waits
 * for the first one and checks that it is the only one so far. Results are then read from the
 * static managers that hold the ranking, medals, scores and login. tearDown stops the service, and
 * one test stops it early to reach the error path.
 */
package br.com.pelrerel.olimpiada.phone.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.AppDriver;
import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.managers.RankingManager;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.ModalityScores;
import br.com.pelrerel.olimpiada.phone.models.Ranking;
import br.com.pelrerel.olimpiada.phone.models.Request;
import br.com.pelrerel.olimpiada.phone.models.Requests;
import br.com.pelrerel.olimpiada.phone.models.Score;

import gameservice.GameService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.screens.RankingLayer;
import br.com.pelrerel.olimpiada.phone.games.GameLongRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Ranking, medals and invites synced through the game service stand-in, started here. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Numeric id of the logged-in user; the ranking labels name the player by it, as in "1°
	 * Jogador 123456789".
	 */
	static final String USER = "123456789";

	AppDriver app;
	GameService service;
	/**
	 * Filled by the callbacks below, one entry per call. A test that updates twice clears it in
	 * between, so awaitEvent sees only the second call.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = AppDriver.startPastSplash();
		// The service gets the same address and key strings that the app reads from its resources.
		service = new GameService(app.activity.getString(R.string.olimbahiadas_ws),
				app.activity.getString(R.string.crypto_aes_key)).start();
		logIn(USER);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	static void logIn(String userId) {
		// An expiry one minute ahead keeps the token valid for the whole test; the user pair is id
		// first, then name.
		FacebookManager.registerFacebookLogin(new Pair<String, Long>("token", System.currentTimeMillis() + 60000));
		FacebookManager.setUserInfo(new Pair<String, String>(userId, "Ana"));
	}

	RankingProvider.RankingProviderCallback rankingCallback() {
		return new RankingProvider.RankingProviderCallback() {
			public void onRankingUpdate(Ranking ranking, Medals newMedals) {
				// Records how many new medals the update earned, so "ranking 1" means one new
				// medal.
				events.add("ranking " + newMedals.size());
			}

			public void onRankingUpdateError(String message) {
				events.add("rankingError");
			}

			public void onFacebookTokenExpired() {
				events.add("tokenExpired");
			}
		};
	}

	MedalsProvider.MedalsProviderCallback medalsCallback() {
		return new MedalsProvider.MedalsProviderCallback() {
			public void onMedalsUpdate(Medals medals) {
				events.add("medals " + medals.size());
			}

			public void onMedalsUpdateError(String error) {
				events.add("medalsError");
			}

			public void onFacebookTokenExpired() {
				events.add("tokenExpired");
			}
		};
	}

	void awaitEvent() {
		// The size check fails if a provider called back more than once before the wait ended.
		app.waitFor(() -> !events.isEmpty());
		assertEquals(1, events.size());
	}

	@Test
	public void bestLocalScoreGoesOutEncryptedAndComesBackRankedWithItsMedal() {
		// Of two local 100 m times, the lower one, 11.5, is the best. After the update it comes
		// back as the player's best at position 1 and is no longer held locally.
		ScoreManager.addMyScore(13.2f, Modality.ModalityRun);
		ScoreManager.addMyScore(11.5f, Modality.ModalityRun);

		RankingProvider.getInstance().updateRanking(rankingCallback(), true);
		awaitEvent();

		assertEquals("ranking 1", events.get(0));
		ModalityScores run = RankingManager.getRanking().getModalityScore(Modality.ModalityRun);
		assertEquals(11.5f, run.getMyBestScore().getScore(), 0.001f);
		assertEquals(Integer.valueOf(1), run.getMyBestScore().getPosition());
		assertTrue(RankingManager.getRanking().isUpdated());
		assertNull(ScoreManager.getMyScores(Modality.ModalityRun).getMyBestLocalScore());
		// This result earns medal 3, a dialog announces it, and startModality now lets the 400 m
		// run begin.
		assertTrue(MedalsManager.getMyMedals().hasMedal(3));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ModalitiesManager.startModality(Modality.ModalityLongRun));
	}

	@Test
	public void aScoreRecordedWhileTheRankingIsInFlightStaysForTheNextUpdate() {
		ScoreManager.addMyScore(13.2f, Modality.ModalityRun);
		RankingProvider.getInstance().updateRanking(rankingCallback(), false);
		// Added after the update has started, this score is dated one second past its creation,
		// later than the 13.2 being sent. Only the sent score is removed, so 12.4 is the one left.
		Score later = new Score(Modality.ModalityRun, 12.4f, USER, "Ana", -1);
		later.setDate(later.getDate() + 1000);
		ScoreManager.addMyScore(later);
		awaitEvent();

		// 13.2 earns no medal, hence "ranking 0".
		assertEquals("ranking 0", events.get(0));
		List<Score> left = ScoreManager.getMyScores(Modality.ModalityRun).getScores();
		assertEquals(1, left.size());
		assertEquals(12.4f, left.get(0).getScore(), 0.001f);
	}

	@Test
	public void theRankingAndItsRequestsSerialize() throws Exception {
		ScoreManager.addMyScore(11.5f, Modality.ModalityRun);
		RankingProvider.getInstance().updateRanking(rankingCallback(), false);
		awaitEvent();
		// A Play request with an empty bundle is written after the ranking through the same
		// ObjectOutputStream. Only the ranking is read back and checked.
		Request play = new Request(app.activity, Request.Type.Play);
		play.setBundle(new Bundle());
		Requests requests = new Requests();
		requests.add(play);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(RankingManager.getRanking());
		out.writeObject(requests);
		out.close();
		Ranking ranking = (Ranking) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(11.5f, ranking.getModalityScore(Modality.ModalityRun).getMyBestScore().getScore(), 0.001f);
	}

	@Test
	public void a100mRunUnder12sShowsRankedWithMedal3AndUnlocksThe400m() {
		// Plays a real 100 m race through the driver, waits for its ranking screen, then waits
		// until the player is listed first.
		ChooseGameLayer.sSelectedModality = Modality.ModalityRun;
		app.enter(Modality.ModalityRun);
		app.idle(6000);
		app.runTaps(600, 40);
		app.awaitLayer(RankingLayer.class, 30000);
		app.waitFor(() -> app.labels().contains("1\u00b0 Jogador " + USER));

		assertTrue(app.labels().toString(), app.labels().contains("1\u00b0 Jogador " + USER));
		// The first dialog shown is the loading one, closed by the time the ranking is listed; the
		// latest alert names the earned medal, "Velocista".
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(loading instanceof ProgressDialog);
		assertFalse(loading.isShowing());
		assertTrue(MedalsManager.getMyMedals().hasMedal(3));
		AlertDialog medals = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Velocista\n", shadowOf(medals).getMessage().toString());
		medals.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// After the medal alert is confirmed, home leads back to choose game, where the 400 m now
		// opens its game directly.
		app.tap(app.button("buttonHome"));
		app.enter(Modality.ModalityLongRun);
		assertTrue(app.describe(), app.layer() instanceof GameLongRun);
	}

	@Test
	public void rankingKeepsEachUsersBestInTheModalitysDirection() {
		// Javelin keeps the larger distance (40 over 35) and swimming the lower time (30 over 31),
		// so each modality ranks in its own direction.
		ScoreManager.addMyScore(35.0f, Modality.ModalityJavelinThrow);
		ScoreManager.addMyScore(40.0f, Modality.ModalityJavelinThrow);
		ScoreManager.addMyScore(31.0f, Modality.ModalitySwimming);
		ScoreManager.addMyScore(30.0f, Modality.ModalitySwimming);
		RankingProvider.getInstance().updateRanking(rankingCallback(), false);
		awaitEvent();
		// A second user then throws 55, taking first place ahead of the first user's 40. One row
		// per user is kept, so javelin has two, and the second user also earns medal 22.
		logIn("987654321");
		ScoreManager.addMyScore(55.0f, Modality.ModalityJavelinThrow);
		// Cleared so that awaitEvent counts only the second update's callback.
		events.clear();
		RankingProvider.getInstance().updateRanking(rankingCallback(), false);
		awaitEvent();

		assertEquals(30.0f, RankingManager.getRanking().getModalityScore(Modality.ModalitySwimming).getScore(0).getScore(), 0.001f);
		ModalityScores javelin = RankingManager.getRanking().getModalityScore(Modality.ModalityJavelinThrow);
		assertEquals(2, javelin.getScores().size());
		assertEquals(40.0f, javelin.getScore(1).getScore(), 0.001f);
		assertEquals(55.0f, javelin.getScore(0).getScore(), 0.001f);
		assertEquals(Integer.valueOf(1), javelin.getMyBestScore().getPosition());
		assertTrue(MedalsManager.getMyMedals().hasMedal(22));
	}

	@Test
	public void medalsAreFetchedAndStored() {
		MedalsProvider.getInstance().updateMedals(medalsCallback());
		awaitEvent();

		assertEquals("medals 2", events.get(0));
		Medals medals = MedalsManager.getMyMedals();
		assertTrue(medals.isUpdated());
		assertNotNull(medals.getMedal(3));
		assertFalse(medals.getMedal(3).isAccrued());
		assertFalse(medals.hasMedal(22));
	}

	@Test
	public void invitesRaiseTheFriendsCountUntilTripleJumpUnlocks() {
		// The count goes by distinct ids: the second batch repeats 5 and 6, so it adds four,
		// taking 6 to 10. Ten opens the triple jump, but not the long swim.
		invite("1", "2", "3", "4", "5", "6");
		assertEquals(6, FacebookManager.getInvitedFriends());
		assertFalse(ModalitiesManager.startModality(Modality.ModalityTripleJump));

		invite("5", "6", "7", "8", "9", "10");
		assertEquals(10, FacebookManager.getInvitedFriends());
		assertTrue(ModalitiesManager.startModality(Modality.ModalityTripleJump));
		assertFalse(ModalitiesManager.startModality(Modality.ModalityLongSwimming));
	}

	/**
	 * Posts one invite with a request id and each friend id under to[i], then waits for the stored
	 * count to change; an invite that adds no new id would never meet that wait.
	 */
	void invite(String... ids) {
		int before = FacebookManager.getInvitedFriends();
		Bundle bundle = new Bundle();
		bundle.putString("request", "42");
		for (int i = 0; i < ids.length; i++) {
			bundle.putString("to[" + i + "]", ids[i]);
		}
		FacebookProvider.getInstance().inviteFriends(bundle, false);
		app.waitFor(() -> FacebookManager.getInvitedFriends() != before);
	}

	@Test
	public void serviceNotRunningIsARankingErrorAndKeepsTheLocalScores() {
		// With the service down the update ends in the error callback, and the local best score is
		// kept.
		service.stop();
		ScoreManager.addMyScore(11.5f, Modality.ModalityRun);
		RankingProvider.getInstance().updateRanking(rankingCallback(), false);
		awaitEvent();
		assertEquals("rankingError", events.get(0));
		assertNotNull(ScoreManager.getMyScores(Modality.ModalityRun).getMyBestLocalScore());
	}

	@Test
	public void missingTokenIsAnExpiredSession() {
		// A null token with expiry 0 makes the ranking update report an expired session rather
		// than an error.
		FacebookManager.registerFacebookLogin(new Pair<String, Long>(null, 0L));
		RankingProvider.getInstance().updateRanking(rankingCallback(), false);
		awaitEvent();
		assertEquals("tokenExpired", events.get(0));
	}

	@Test
	public void statusZeroIsAMedalsError() {
		// User id "0" makes the medals update end in its error callback.
		logIn("0");
		MedalsProvider.getInstance().updateMedals(medalsCallback());
		awaitEvent();
		assertEquals("medalsError", events.get(0));
	}
}
