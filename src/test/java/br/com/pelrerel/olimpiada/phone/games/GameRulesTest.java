/*
 * Checks the game rules by playing one modality two or three times, changing one input between
 * runs: the gap between taps, the run-up speed, the angle wait, or whether the swimmer turns. Each
 * run ends on the ranking screen, where best reads score 0 and clears the modality's scores, so
 * every call reads only the run just played. Other tests cover the pause overlay, pausing from the
 * activity lifecycle, the tutorial's frames, and SpritesGroup and SpriteAnimated used on their
 * own.
 */
package br.com.pelrerel.olimpiada.phone.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.pelrerel.olimpiada.phone.AppDriver;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;
import br.com.pelrerel.olimpiada.phone.nodes.SpriteAnimated;
import br.com.pelrerel.olimpiada.phone.nodes.SpritesGroup;
import br.com.pelrerel.olimpiada.phone.screens.RankingLayer;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialRun;

import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the games rest on: speed from tapping, fouls, run-up and angle, the turn, pausing. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	AppDriver app;

	@Before
	public void setUp() {
		ChooseGameLayer.sSelectedModality = Modality.ModalityRun;
		app = AppDriver.startPastSplash();
	}

	/**
	 * Waits up to 90 s of looper time for the ranking layer, then takes the first saved score.
	 * Clearing the scores afterwards means the next run's score is again at index 0.
	 */
	float best(Modality modality) {
		app.awaitLayer(RankingLayer.class, 90000);
		assertTrue(app.describe(), app.layer() instanceof RankingLayer);
		float score = ScoreManager.getMyScores(modality).getScore(0).getScore();
		ScoreManager.clearMyScores(modality);
		return score;
	}

	/**
	 * Returns to the home menu and enters the same modality again. The 6000 ms idle covers the
	 * countdown, as it does before each test's first run.
	 */
	void again(Modality modality) {
		app.tap(app.button("menus/home/buttons/buttonHome"));
		app.enter(modality);
		app.idle(6000);
	}

	@Test
	public void fasterTappingGivesABetterRunTime() {
		app.enter(Modality.ModalityRun);
		app.idle(6000);
		// These are 600 taps every 40 ms here, against every 90 ms below. A lower time is better,
		// so the faster taps must give the smaller number.
		app.runTaps(600, 40);
		float fast = best(Modality.ModalityRun);
		again(Modality.ModalityRun);
		app.runTaps(600, 90);
		float slow = best(Modality.ModalityRun);
		assertTrue(fast + " < " + slow, fast < slow);
	}

	@Test
	public void runningPastTheTakeOffLineWithoutJumpingFouls() {
		app.enter(Modality.ModalityDistanceJump);
		app.idle(6000);
		// This stops once the line is at most -20 px ahead, that is, 20 px behind the character,
		// so the line was crossed without the action button.
		app.runUntil("gameJumpLine", -20, 40);
		assertTrue(app.sees("Queimou"));
		app.awaitLayer(RankingLayer.class, 10000);
		// A foul saves no score.
		assertTrue(ScoreManager.getMyScores(Modality.ModalityDistanceJump).getScores().isEmpty());
	}

	float jumpFromTheLine(long gap) {
		// The character stops 40 px short of the take-off line and jumps there.
		app.runUntil("gameJumpLine", 40, gap);
		app.tap(app.button("buttonAction"));
		return best(Modality.ModalityDistanceJump);
	}

	@Test
	public void aJumpFromTheLineLandsInTheSandFartherWithAFasterRunUp() {
		app.enter(Modality.ModalityDistanceJump);
		app.idle(6000);
		float fast = jumpFromTheLine(30);
		again(Modality.ModalityDistanceJump);
		float slow = jumpFromTheLine(120);
		// The slow jump must still score above zero, so the comparison is between two real
		// landings.
		assertTrue(String.valueOf(slow), slow > 0);
		assertTrue(fast + " > " + slow, fast > slow);
	}

	/** Runs up to the launch line tapping every gap ms, locks the run-up, waits, locks the angle. */
	float throwJavelin(long gap, long angleWait) {
		app.runUntil("gameJavelinLine", 60, gap);
		app.tap(app.button("buttonAction"));
		app.idle(500 + angleWait);
		app.tap(app.button("buttonAction"));
		return best(Modality.ModalityJavelinThrow);
	}

	@Test
	public void aThrowGoesFartherWithAFasterRunUpAndARightAngle() {
		app.enter(Modality.ModalityJavelinThrow);
		app.idle(6000);
		// Only angleWait differs between this throw and fastLow: 330 ms gives the better angle,
		// and 60 ms gives a low one.
		float fastAt45 = throwJavelin(30, 330);
		again(Modality.ModalityJavelinThrow);
		float slowAt45 = throwJavelin(150, 330);
		again(Modality.ModalityJavelinThrow);
		float fastLow = throwJavelin(30, 60);
		assertTrue(fastAt45 + " > " + slowAt45, fastAt45 > slowAt45);
		assertTrue(fastAt45 + " > " + fastLow, fastAt45 > fastLow);
	}

	@Test
	public void turningAtTheWallKeepsTheSwimmerFaster() {
		FacebookManager.setInvitedFriends(20);
		app.enter(Modality.ModalityLongSwimming);
		app.idle(6000);
		swimTurningAtTheWall(true);
		float turned = best(Modality.ModalityLongSwimming);
		again(Modality.ModalityLongSwimming);
		swimTurningAtTheWall(false);
		float missed = best(Modality.ModalityLongSwimming);
		assertTrue(turned + " < " + missed, turned < missed);
	}

	/**
	 * Stops when the scene is no longer a GameScene, or after 2000 steps. A first swim button that
	 * no longer takes touches marks the wall, and buttonTurn is tapped there at most once, and
	 * only when turn is set.
	 */
	void swimTurningAtTheWall(boolean turn) {
		boolean turned = false;
		for (int i = 0; i < 2000 && app.scene() instanceof GameScene; i++) {
			List<Button> swim = app.buttons("buttons/buttonProgress");
			if (swim.size() == 2 && !swim.get(0).isTouchEnabled() && turn && !turned) {
				app.tap(app.button("buttonTurn"));
				turned = true;
			}
			app.runTaps(1, 40);
		}
	}

	@Test
	public void pauseShowsTheOverlayAndStopsTheClockUntilContinue() {
		app.enter(Modality.ModalityRun);
		app.idle(6000);
		app.runTaps(20, 40);
		app.tap(app.button("gameButtonPause"));
		assertTrue(CCDirector.sharedDirector().isPaused());
		// The first shown label is read as the clock. Two seconds of idle time while paused must
		// leave it unchanged, and the swim and run buttons must be hidden.
		String clock = app.labels().get(0);
		app.idle(2000);
		assertEquals(clock, app.labels().get(0));
		assertTrue(app.buttons("buttons/buttonProgress").isEmpty());

		app.tap(app.button("pauseButtonContinue"));
		assertFalse(CCDirector.sharedDirector().isPaused());
		assertTrue(app.buttons("pauseButtonContinue").isEmpty());
		app.idle(1000);
		// After Continue, one second of looper time must change the clock.
		assertFalse(clock.equals(app.labels().get(0)));
	}

	@Test
	public void pauseOverlayRetriesTheSameModalityOrGivesUp() {
		app.enter(Modality.ModalitySwimming);
		app.idle(6000);
		// Kept so the test can check that Retry builds a new GameScene rather than reusing this
		// one.
		GameScene first = (GameScene) app.scene();
		app.tap(app.button("gameButtonPause"));
		app.tap(app.button("pauseButtonRetry"));
		assertTrue(app.scene() instanceof GameScene);
		assertTrue(app.scene() != first);
		assertTrue(((GameScene) app.scene()).getGame() instanceof GameSwimming);
		assertFalse(CCDirector.sharedDirector().isPaused());

		app.idle(6000);
		app.tap(app.button("gameButtonPause"));
		app.tap(app.button("pauseButtonGiveUp"));
		assertTrue(app.describe(), app.layer() instanceof ChooseGameLayer);
		// Giving up saves no score.
		assertTrue(ScoreManager.getMyScores(Modality.ModalitySwimming).getScores().isEmpty());
	}

	@Test
	public void theActivityPausingOrLosingFocusPausesTheGame() {
		app.enter(Modality.ModalityRun);
		app.idle(6000);
		// Pausing the activity pauses the director and shows the overlay. Losing window focus does
		// the same, and regaining focus removes the overlay again.
		app.controller.pause();
		assertTrue(CCDirector.sharedDirector().isPaused());
		assertFalse(app.buttons("pauseButtonContinue").isEmpty());
		app.controller.resume();
		assertFalse(CCDirector.sharedDirector().isPaused());

		app.activity.onWindowFocusChanged(false);
		assertTrue(CCDirector.sharedDirector().isPaused());
		assertFalse(app.buttons("pauseButtonGiveUp").isEmpty());
		app.activity.onWindowFocusChanged(true);
		assertFalse(CCDirector.sharedDirector().isPaused());
		assertTrue(app.buttons("pauseButtonGiveUp").isEmpty());
	}

	@Test
	public void theTutorialChangesFramesAndATapStartsTheGame() {
		// With the run selected in setUp, a tap on the choose-game menu opens the run's tutorial.
		app.tap(240, 160);
		assertTrue(app.layer() instanceof TutorialRun);
		assertTrue(app.describe().contains("tutorialRun1.jpeg"));
		assertFalse(app.labels().contains("Toque na tela para jogar"));
		// After 1100 ms the prompt label shows, and after another 1100 ms the second frame
		// replaces the first.
		app.idle(1100);
		assertTrue(app.labels().contains("Toque na tela para jogar"));
		app.idle(1100);
		assertTrue(app.describe().contains("tutorialRun2.jpeg"));
		assertFalse(app.describe().contains("tutorialRun1.jpeg"));
		app.tap(240, 160);
		assertTrue(((GameScene) app.scene()).getGame() instanceof GameRun);
	}

	/** The character's shown sprite. */
	CCSprite character() {
		// Returns the first shown sprite, in scene order, whose texture name contains
		// "/character/", or null if there is none.
		for (CCNode node : AppDriver.nodes(app.scene())) {
			if (node instanceof CCSprite && AppDriver.shown(node) && ((CCSprite) node).getTexture() != null
					&& ((CCSprite) node).getTexture().getName().contains("/character/")) {
				return (CCSprite) node;
			}
		}
		return null;
	}

	@Test
	public void afterTheTurnTheSwimmerFacesBackWhateverItsAnimation() {
		FacebookManager.setInvitedFriends(20);
		app.enter(Modality.ModalityLongSwimming);
		app.idle(6000);
		// Taps until the character is flipped horizontally, then waits up to 60 s for a texture
		// name containing "Stoped". The flip must still hold once that texture shows.
		for (int i = 0; i < 2000 && !character().flipX_; i++) {
			app.runTaps(1, 40);
		}
		for (int i = 0; i < 600 && !character().getTexture().getName().contains("Stoped"); i++) {
			app.idle(100);
		}
		assertTrue(character().getTexture().getName().contains("Stoped"));
		assertTrue(character().flipX_);
	}

	@Test
	public void spritesShowByNameAndRunOneAnimationAtATime() throws Exception {
		String image = Utils.getInstance().getAsset("obstacles");
		SpritesGroup group = new SpritesGroup();
		group.addSprite("a", SpriteAnimated.sprite(image, 3, 3, false));
		// An unknown name gives null. A known name returns the sprite and makes it visible.
		assertNull(group.showSprite("unknown"));
		assertTrue(group.showSprite("a").getVisible());

		SpriteAnimated sprite = group.getSprite("a");
		// CCNode's actions_ list is read by reflection to count the sprite's running actions.
		// After both setters, exactly one action must remain and the speed must read 0.
		Field actions = CCNode.class.getDeclaredField("actions_");
		actions.setAccessible(true);
		sprite.setSpeed(1f);
		sprite.setRepeatOnce(true);
		assertEquals(1, ((List<?>) actions.get(sprite)).size());
		assertEquals(0f, sprite.getSpeed(), 0);
	}
}
