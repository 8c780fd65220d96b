/*
 * Base class for the Robolectric app tests: after each test it polls until no app worker thread
 * runs and the main looper has nothing queued.
 */
package com.garvalor.tp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

/**
 * A test class of the running app whose tests run one after another in one JVM. Each test ends
 * once the app's worker threads have ended and what they posted has run: else a notice or a view
 * change still on its way runs while Robolectric builds the next test's app, which has no
 * application yet, and fails that test.
 */
public abstract class AppTest {

	@After
	public void awaitCalls() {
		// Both conditions are checked in the same poll, so a worker that posts to the looper just
		// before it ends is still waited for.
		AppRun.idleUntil("the app's calls to end", () -> !AppRun.workers() && shadowOf(Looper.getMainLooper()).isIdle());
	}
}
