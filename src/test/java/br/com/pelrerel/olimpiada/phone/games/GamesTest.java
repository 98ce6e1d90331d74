/*
 * Plays each modality once through AppDriver, from the choose-game menu to its ranking screen, and
 * checks that exactly one score was saved and that it lies within a range. Some modalities are
 * entered only after setting state first: accrued medals through earn, or an invited-friends count
 * through FacebookManager. One bow test feeds tilt readings through Robolectric's sensor shadows
 * into OrientationManager's SensorManager. The other aims without any readings.
 */
package br.com.pelrerel.olimpiada.phone.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.pelrerel.olimpiada.phone.AppDriver;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.managers.ScoreManager;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.models.Medal;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.ModalityScores;
import br.com.pelrerel.olimpiada.phone.screens.RankingLayer;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import br.com.pelrerel.olimpiada.phone.utils.OrientationManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Each modality played from the choose-game menu to its ranking screen. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
	AppDriver app;

	@Before
	public void setUp() {
		ChooseGameLayer.sSelectedModality = Modality.ModalityRun;
		app = AppDriver.startPastSplash();
	}

	/**
	 * Replaces the player's medals with a new set in which each given id is accrued. For example,
	 * earn(3) comes before the 400 m run and earn(22) before the hammer.
	 */
	static void earn(int... medalIds) {
		Medals medals = new Medals();
		for (int id : medalIds) {
			Medal medal = new Medal(id);
			medal.setAccrued(true);
			medals.add(medal);
		}
		MedalsManager.setMyMedals(medals);
	}

	/**
	 * Waits up to 60 s of looper time for the ranking layer, then expects the modality to hold
	 * exactly one saved score.
	 */
	float playedScore(Modality modality) {
		app.awaitLayer(RankingLayer.class, 60000);
		assertTrue(app.describe(), app.layer() instanceof RankingLayer);
		ModalityScores scores = ScoreManager.getMyScores(modality);
		assertEquals(1, scores.getScores().size());
		return scores.getScore(0).getScore();
	}

	/** The countdown: 3, 2, 1, "Já", and the run-up's start. */
	void countdown() {
		app.idle(6000);
	}

	@Test
	public void run100m() {
		app.enter(Modality.ModalityRun);
		countdown();
		// Each step is a 10 ms tap plus a 40 ms gap, so 400 steps give 20 s of looper time. That
		// is enough to finish with a time between 5 and 12 s.
		app.runTaps(400, 40);
		float time = playedScore(Modality.ModalityRun);
		assertTrue(String.valueOf(time), time > 5 && time < 12);
	}

	@Test
	public void run400m() {
		earn(3);
		app.enter(Modality.ModalityLongRun);
		countdown();
		// 2000 steps of 50 ms each give 100 s of looper time for a time between 20 and 60 s.
		app.runTaps(2000, 40);
		float time = playedScore(Modality.ModalityLongRun);
		assertTrue(String.valueOf(time), time > 20 && time < 60);
	}

	@Test
	public void runWithObstacles() {
		app.enter(Modality.ModalityRunWithObstacles);
		countdown();
		app.runTaps(400, 40);
		float time = playedScore(Modality.ModalityRunWithObstacles);
		assertTrue(String.valueOf(time), time > 5 && time < 30);
	}

	@Test
	public void longJump() {
		app.enter(Modality.ModalityDistanceJump);
		countdown();
		// The character stops when the line is at most 60 px ahead, then takes off with the action
		// button.
		app.runUntil("gameJumpLine", 60, 40);
		app.tap(app.button("buttonAction"));
		float distance = playedScore(Modality.ModalityDistanceJump);
		assertTrue(String.valueOf(distance), distance >= 0);
	}

	@Test
	public void tripleJump() {
		FacebookManager.setInvitedFriends(10);
		app.enter(Modality.ModalityTripleJump);
		countdown();
		app.runUntil("gameJumpLine", 60, 40);
		app.tap(app.button("buttonAction"));
		// The triple jump takes three action taps, spaced 800 ms and then 600 ms apart.
		app.idle(800);
		app.tap(app.button("buttonAction"));
		app.idle(600);
		app.tap(app.button("buttonAction"));
		float distance = playedScore(Modality.ModalityTripleJump);
		assertTrue(String.valueOf(distance), distance >= 0);
	}

	@Test
	public void swimming50m() {
		app.enter(Modality.ModalitySwimming);
		countdown();
		app.runTaps(600, 40);
		float time = playedScore(Modality.ModalitySwimming);
		assertTrue(String.valueOf(time), time > 5 && time < 30);
	}

	@Test
	public void swimming100mTurnsAtTheWall() {
		FacebookManager.setInvitedFriends(20);
		app.enter(Modality.ModalityLongSwimming);
		countdown();
		app.runTaps(1000, 40);
		float time = playedScore(Modality.ModalityLongSwimming);
		assertTrue(String.valueOf(time), time > 10 && time < 60);
	}

	@Test
	public void javelin() {
		app.enter(Modality.ModalityJavelinThrow);
		countdown();
		app.runUntil("gameJavelinLine", 60, 40);
		app.tap(app.button("buttonAction"));
		app.idle(1000);
		app.tap(app.button("buttonAction"));
		float distance = playedScore(Modality.ModalityJavelinThrow);
		assertTrue(String.valueOf(distance), distance > 0);
	}

	@Test
	public void hammer() {
		earn(22);
		app.enter(Modality.ModalityHammerThrow);
		countdown();
		// Ten run taps come first, then two action taps one second apart.
		app.runTaps(10, 40);
		app.tap(app.button("buttonAction"));
		app.idle(1000);
		app.tap(app.button("buttonAction"));
		float distance = playedScore(Modality.ModalityHammerThrow);
		assertTrue(String.valueOf(distance), distance > 0);
	}

	/** Tilts the device: accelerometer and compass readings for a roll of the given degrees. */
	static void tilt(SensorManager device, double rollDegrees) {
		// Gravity of 9.8 is split by the roll into x = -9.8·sin and z = 9.8·cos. A roll of 20°
		// gives about (-3.35, 0, 9.21), and a roll of 0 gives (0, 0, 9.8).
		double roll = Math.toRadians(rollDegrees);
		Sensor accelerometer = device.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = device.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Sends eight accelerometer and compass pairs with rising timestamps. The compass reading
		// is the same each time.
		for (int i = 0; i < 8; i++) {
			shadowOf(device).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { (float) (-9.8 * Math.sin(roll)), 0, (float) (9.8 * Math.cos(roll)) })
					.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(i).build());
			shadowOf(device).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] { 0, 30, -40 }).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
					.setTimestamp(i).build());
		}
	}

	/** The sensor manager the app listens to, with an accelerometer and a compass. */
	static SensorManager device() throws Exception {
		// Reads the private mSensorManager of the OrientationManager singleton by reflection.
		// Adding both sensors to its shadow lets getDefaultSensor in tilt find them.
		Field field = OrientationManager.class.getDeclaredField("mSensorManager");
		field.setAccessible(true);
		SensorManager device = (SensorManager) field.get(OrientationManager.getInstance());
		shadowOf(device).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(device).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		return device;
	}

	@Test
	public void bowAndArrowHitsWhereTheDeviceAims() throws Exception {
		SensorManager device = device();
		app.enter(Modality.ModalityBowAndArrow);
		tilt(device, 0);
		// Six arrows are shot 3.5 s apart. The first is aimed level and the other five are tilted
		// 20°.
		for (int arrow = 0; arrow < 6; arrow++) {
			app.idle(3500);
			tilt(device, arrow == 0 ? 0 : 20);
			app.idle(100);
			app.tap(app.button("buttonAction"));
		}
		// The first arrow, aimed level, hits the centre; tilted away, the other five miss.
		assertEquals(150, playedScore(Modality.ModalityBowAndArrow), 0);
	}

	@Test
	public void bowAndArrow() {
		app.enter(Modality.ModalityBowAndArrow);
		// Six arrows are shot 3.5 s apart with no sensor readings sent.
		for (int arrow = 0; arrow < 6; arrow++) {
			app.idle(3500);
			app.tap(app.button("buttonAction"));
		}
		// The first arrow hits the centre (150), the next, a stride away, hits too.
		float points = playedScore(Modality.ModalityBowAndArrow);
		assertTrue(String.valueOf(points), points > 150);
	}
}
