package com.lanvelor.tv.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvelor.tv.stubs.BillingStandIn;
import com.lanvelor.tv.stubs.ContentServer;
import com.lanvelor.tv.xdgk.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The host's and the device's part in the tests, as the start does it. */
final class Host {
	static final int VIDEO_MILLIS = 90 * 1000;
	/** The media player that the app created last. */
	static ShadowMediaPlayer player;

	private Host() {
	}

	static HttpServer serve() throws IOException {
		return ContentServer.start(new File("stubs/data"));
	}

	/** A TV without touch screen, videos of 90 s, and the stand-ins unpaid. */
	static void setUp() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MILLIS, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		BillingStandIn.setPaid(false);
		BillingStandIn.close();
		PlayMainActivity.clickmiles = 0;
	}

	/** Opens the launcher activity and lets the splash's threads end; the splash is returned. */
	static MainActivity launch() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && splashLoading(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static boolean splashLoading() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("线程一") || thread.getName().equals("线程二")) {
				return true;
			}
		}
		return false;
	}

	/** The product browser, as the splash opens it. */
	static FirstActivity browser() throws InterruptedException {
		Intent intent = shadowOf(launch()).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
	}

	/** The player of product index, once its surface is there and its first episode prepared. */
	static ActivityController<PlayMainActivity> player(int index) throws InterruptedException {
		launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMainActivity.class).putExtra("index", index);
		ActivityController<PlayMainActivity> controller = Robolectric.buildActivity(PlayMainActivity.class, intent).setup();
		for (SurfaceHolder.Callback callback : holder(controller.get()).getCallbacks()) {
			callback.surfaceCreated(holder(controller.get()));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static ShadowSurfaceView.FakeSurfaceHolder holder(Activity activity) {
		return ((ShadowSurfaceView) shadowOf((SurfaceView) activity.findViewById(R.id.sv))).getFakeSurfaceHolder();
	}

	/** Presses the keys on the remote, one after the other. */
	static void press(int... keys) {
		for (int key : keys) {
			ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the player's timer tick, then runs what it posted. */
	static void tick() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(ImageView view, int drawable) {
		return view.getDrawable() != null
				&& view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
	}

	static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
