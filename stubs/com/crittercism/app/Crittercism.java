// Stand-in for the Crittercism crash-reporting agent (an outside service, not rebuilt here): init
// keeps the app id and installs an uncaught-exception handler that logs the crash with that id and
// hands it on to the previous handler.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	private static String sAppId;

	public static synchronized void init(Context context, String appId) {
		sAppId = appId;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashLogger) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(previous));
	}

	private static class CrashLogger implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mPrevious;

		CrashLogger(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable error) {
			Log.e("Crittercism", "crash in app " + sAppId + " on " + thread.getName(), error);
			if (mPrevious != null) {
				mPrevious.uncaughtException(thread, error);
			}
		}
	}
}
