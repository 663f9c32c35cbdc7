/*
 * Drives the app from one JUnit method, so that Robolectric's runner sets up the Android
 * environment. main passes its arguments to run through the start.keys system property. run
 * launches the app and replays the keys, while follow keeps a stack of ActivityControllers that
 * mirrors the back stack. Every step idles the looper before show reads and draws the views.
 * device, press, surfaces and views are public, so the tests drive the app the same way.
 */
package com.lanvelor.tv.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvelor.tv.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start: does the host's part under Robolectric and no more. It serves the sample data of
 * stubs/, starts MainActivity as the launcher does, follows each activity that the app starts,
 * creates the player's surface, gives the media player each video's length (the device's part)
 * and sends the D-pad keys given on the command line (RIGHT, LEFT, UP, DOWN, ENTER, BACK, or
 * WAIT&lt;seconds&gt; to let playback run). After each step it prints the screen's texts and
 * saves a screenshot under target/start/. It is not a test: mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class Start {
	/**
	 * 90 × 1000 = 90 000 ms; tests compare seek bars and positions against this length.
	 */
	public static final int VIDEO_MILLIS = 90 * 1000;
	private static final File SHOTS = new File("target/start");

	/**
	 * The head of the deque is the activity on screen; push, peek and pop all work at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * Numbers the screenshots so their files sort in step order.
	 */
	private int step;

	public static void main(String[] args) {
		// JUnit passes no arguments to a test method, so they travel in a system property. With no
		// arguments it is an empty string, which the split loop skips.
		System.setProperty("start.keys", String.join(" ", args));
		// Request.method runs only run, and runs it under the class's RobolectricTestRunner.
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 only when run passed, so scripts can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		SHOTS.mkdirs();
		// The server starts before the launch, so the splash's catalog request finds it. The
		// finally block stops it even when a step throws.
		HttpServer server = ContentServer.start(new File("stubs/data"));
		device();
		try {
			Context app = RuntimeEnvironment.getApplication();
			shown.push(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
			idle();
			show("start");
			// At most 60 follow calls, each idling one simulated second and 300 ms of real time,
			// wait for the splash to start its next activity. The loop stops as soon as follow
			// reports a start.
			for (int i = 0; i < 60 && !follow(); i++) {
				// the splash loads the catalog on its own threads
			}
			show("loaded");
			for (String key : System.getProperty("start.keys").trim().split("\\s+")) {
				if (key.isEmpty()) {
					continue;
				}
				if (key.startsWith("WAIT")) {
					// For example, WAIT15 advances the main looper by 15 simulated seconds. Text
					// after WAIT that is not a number throws NumberFormatException and fails the
					// run.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(key.substring(4))));
				} else {
					// RIGHT becomes KEYCODE_DPAD_RIGHT, while ENTER and BACK keep their names, as
					// in KEYCODE_ENTER.
					press(KeyEvent.keyCodeFromString("KEYCODE_" + (key.matches("RIGHT|LEFT|UP|DOWN") ? "DPAD_" : "") + key));
				}
				idle();
				// A key can start or finish an activity, so the stack is brought up to date before
				// the screenshot.
				follow();
				show(key);
			}
		} finally {
			server.stop(0);
		}
	}

	/** The device's part: a TV has no touch screen, and each video lasts 90 s. */
	public static void device() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// Every data source reports 90 000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MILLIS, 0));
	}

	/** Presses a key on the remote: it goes to the window on top, a dialog's or the activity's. */
	public static void press(int keyCode) {
		// A down and then an up event make one full press.
		ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Starts the activity that the top one asked for and ends those that finished, with their
	 * surfaces; true when one was started.
	 */
	private boolean follow() throws Exception {
		// Only the top activity is checked for a new start.
		Intent intent = shadowOf(top()).getNextStartedActivity();
		if (intent != null) {
			ActivityController<? extends Activity> below = shown.peek();
			// This follows Android's order: the old activity pauses, the new one is created and
			// resumed, and its surfaces exist before the old one stops.
			below.pause();
			shown.push(open(intent));
			surfaces(top(), true);
			below.stop();
			// An activity that called finish while starting the next one, like a splash, is
			// dropped from the stack here.
			if (below.get().isFinishing()) {
				shown.remove(below);
				below.destroy();
			}
		}
		// Each pass pops one finished activity and resumes the one below it, so several finished
		// activities unwind one per pass.
		while (top().isFinishing()) {
			ActivityController<? extends Activity> done = shown.pop();
			done.pause();
			// The surfaces go after the pause and before the activity below resumes, as on a
			// device.
			surfaces(done.get(), false);
			if (shown.isEmpty()) {
				System.out.println("== the app ended");
			} else {
				shown.peek().restart().resume();
			}
			done.stop().destroy();
		}
		idle();
		return intent != null;
	}

	private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so only explicit intents can be followed.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the views are laid out and
		// can be drawn.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The host creates or destroys the activity's surfaces. */
	public static void surfaces(Activity activity, boolean created) {
		for (SurfaceView surface : views(activity.getWindow().getDecorView(), SurfaceView.class)) {
			// The fake holder keeps the callbacks that the views registered; calling them stands
			// in for the host creating or destroying the surface.
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				if (created) {
					callback.surfaceCreated(holder);
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
		}
	}

	private Activity top() {
		return shown.peek().get();
	}

	/** Lets a second pass, then runs what the app's threads posted once the player's timer ticked. */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Wall-clock time, unlike idleFor: threads outside the looper only get ahead in real time.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(String what) throws Exception {
		Activity activity = top();
		View decor = activity.getWindow().getDecorView();
		// The shot takes the activity window's size; a dialog is drawn on top of it afterwards.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		List<String> texts = texts(decor);
		// Only the newest dialog is drawn, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog. A 960×540 decor with a 400×300 dialog moves the canvas by (280,
			// 120).
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			texts.addAll(texts(top));
		}
		// For example, step 3 with key RIGHT writes 03-RIGHT.png.
		File file = new File(SHOTS, String.format("%02d-%s.png", step++, what));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + what + ": " + activity.getClass().getSimpleName() + " " + texts + " -> " + file);
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, TextView.class)) {
			// Hidden views and empty texts are left out, so the printed list shows only what is on
			// screen.
			if (view.isShown() && view.getText().length() > 0) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Depth-first, with a parent before its children and children in index order; the root itself
	 * is included when it matches the type.
	 */
	public static <T extends View> List<T> views(View view, Class<T> type) {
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
