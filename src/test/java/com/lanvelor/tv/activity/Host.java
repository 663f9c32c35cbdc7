/*
 * Fixture code shared by the activity tests. It reuses Start's device, press and surfaces, so the
 * tests and the start drive the app alike. content serves the sample data per class, and setUp
 * resets the media player hooks and static state before each test. launch, browser and player
 * build the activities with Robolectric. leaveAndComeBack acts on the controller that player
 * stored, so player must be called first in the same test.
 */
package com.lanvelor.tv.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvelor.tv.start.Start;
import com.lanvelor.tv.stubs.BillingStandIn;
import com.lanvelor.tv.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;

/** The host's and the device's part in the tests, as the start does it. */
final class Host {
	/** The media player that the app created last. */
	static ShadowMediaPlayer media;
	/**
	 * Set by player(int) and used by leaveAndComeBack; as a static field it keeps the last test's
	 * controller until the next call replaces it.
	 */
	private static ActivityController<PlayMainActivity> player;

	private Host() {
	}

	/** Serves the sample data of stubs/ to the tests of a class. */
	static ExternalResource content() {
		return new ExternalResource() {
			private HttpServer server;

			@Override
			protected void before() throws IOException {
				// Started once before the class's tests and stopped after them, so every test sees
				// the same sample data.
				server = ContentServer.start(new File("stubs/data"));
			}

			@Override
			protected void after() {
				server.stop(0);
			}
		};
	}

	/** The device as the start has it, and the stand-ins unpaid. */
	static void setUp() {
		Start.device();
		// a call that a device's player refuses in its state fails the test
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			media = shadow;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		// Each test starts unpaid with no open payments, whatever the test before it did.
		BillingStandIn.setPaid(false);
		BillingStandIn.close();
		// clickmiles is static on PlayMainActivity, so without this reset its value would carry
		// over from the previous test.
		PlayMainActivity.clickmiles = 0;
	}

	/** Opens the launcher activity and lets the splash's threads end; the splash is returned. */
	static MainActivity launch() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Waits at most 200 × 50 ms = 10 s of real time for the splash's threads to end.
		for (int i = 0; i < 200 && splashLoading(); i++) {
			Thread.sleep(50);
		}
		// Runs what those threads posted to the main looper before they ended.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static boolean splashLoading() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The splash's loading threads are recognised by these two names alone.
			if (thread.getName().equals("线程一") || thread.getName().equals("线程二")) {
				return true;
			}
		}
		return false;
	}

	/** The product browser, as the splash opens it. */
	static FirstActivity browser() throws InterruptedException {
		Intent intent = shadowOf(launch()).getNextStartedActivity();
		// A null intent means the splash did not get as far as opening the browser.
		assertNotNull(intent);
		return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
	}

	/** The player of product index, once its surface is there and its first episode prepared. */
	static PlayMainActivity player(int index) throws InterruptedException {
		launch();
		// Skips the browser and passes the product index directly, as the browser's ENTER does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMainActivity.class).putExtra("index", index);
		player = Robolectric.buildActivity(PlayMainActivity.class, intent).setup();
		// Robolectric creates no surfaces on its own, so the host's part is done by hand before
		// the looper runs.
		Start.surfaces(player.get(), true);
		shadowOf(Looper.getMainLooper()).idle();
		return player.get();
	}

	/** The user leaves the player for another screen and comes back to it. */
	static void leaveAndComeBack() {
		// Same order as Start.follow: pause, surfaces gone, stop, restart, resume, surfaces back.
		player.pause();
		Start.surfaces(player.get(), false);
		player.stop().restart().resume();
		Start.surfaces(player.get(), true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the keys on the remote, one after the other. */
	static void press(int... keys) {
		for (int key : keys) {
			Start.press(key);
			// Idling after each key lets that key's posted work run before the next key arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the player's timer tick, then runs what it posted. */
	static void tick() throws InterruptedException {
		// The 300 ms are real time, for work that runs outside the looper before it posts.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(ImageView view, int drawable) {
		// getDrawable gives a new Drawable on each call, so the comparison uses the ConstantState
		// that drawables from the same resource share.
		return view.getDrawable() != null
				&& view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
	}
}
