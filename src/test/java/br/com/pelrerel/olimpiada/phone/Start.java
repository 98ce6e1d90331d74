package br.com.pelrerel.olimpiada.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app in Robolectric, lets the splash complete, runs a few
 * seconds of main-looper time and prints what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		AppDriver app = new AppDriver();
		app.completeSplash();
		app.idle(3000);
		System.out.println(app.describe());
	}
}
