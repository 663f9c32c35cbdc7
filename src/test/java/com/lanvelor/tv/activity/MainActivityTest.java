/*
 * Runs the splash once against the sample server and once with nothing listening. NATIVE graphics
 * mode lets the tests read real pixel colours from the decoded pictures. A default
 * uncaught-exception handler collects failures from the splash's background threads, which would
 * not fail a test on their own, and each test asserts that none arrived. AD and HELLO are the
 * expected top-left pixels of the two pictures the splash can show.
 */
package com.lanvelor.tv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lanvelor.tv.stubs.ContentServer;
import com.lanvelor.tv.xdgk.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private static final int AD = 0xFF6A1B9A;
	private static final int HELLO = 0xFF2E3A59;

	private final List<Throwable> uncaught = new ArrayList<Throwable>();

	@Before
	public void setUp() {
		Host.setUp();
		// Installed before the launch, so errors from the very first background work are caught as
		// well.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
	}

	@After
	public void tearDown() {
		// Removed so that the handler does not reach tests in other classes.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static int adPixel(MainActivity main) {
		ImageView ad = (ImageView) main.findViewById(R.id.advertisement);
		return ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void splashShowsTheAdAndHandsTheCatalogOnInOrder() throws Exception {
		// The server is started here rather than through a class rule, so the second test can run
		// with nothing listening.
		HttpServer server = ContentServer.start(new File("stubs/data"));
		try {
			MainActivity main = Host.launch();
			assertEquals(AD, adPixel(main));
			assertEquals(FirstActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The server stops before the remaining checks, which read only what MyApplication
			// already holds.
			server.stop(0);
		}
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(Arrays.asList("Algebra", "Geometry", "Physics", "Chemistry", "Biology", "English", "History"),
				app.getProductNameList());
		assertArrayEquals(new String[] { "Physics 1", "Physics 2", "Physics 3", "Physics 4", "Physics 5", "Physics 6" },
				app.getCourseListResName().get(2));
		// The course codes are the video addresses: product 6's sixth entry.
		assertEquals("http://127.0.0.1:8642/video/history-6.mp4", app.getCourseListResCode().get(6)[5]);
		// Every product gets a 120-wide small picture, a 160-wide big one and six course pictures
		// 90 pixels high.
		for (int i = 0; i < 7; i++) {
			Bitmap small = app.getBitmapSmallList().get(i);
			assertEquals(120, small.getWidth());
			assertEquals(160, app.getBitmapBigList().get(i).getWidth());
			assertEquals(6, app.getBitmaplist().get(i).length);
			assertEquals(90, app.getBitmaplist().get(i)[5].getHeight());
		}
		// the small pictures come in catalog order: the first red, the second blue
		assertEquals(0xFFC62828, app.getBitmapSmallList().get(0).getPixel(0, 0));
		assertEquals(0xFF1E88E5, app.getBitmapSmallList().get(1).getPixel(0, 0));
		// Checked last, after the background threads had their chance to fail.
		assertEquals(List.of(), uncaught);
	}

	@Test
	public void serverDownKeepsTheSplashWithItsOwnPicture() throws Exception {
		// With no server the catalog request fails.
		MainActivity main = Host.launch();
		assertEquals(HELLO, adPixel(main));
		// Nothing is started, so the splash stays on screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(List.of(), uncaught);
	}
}
