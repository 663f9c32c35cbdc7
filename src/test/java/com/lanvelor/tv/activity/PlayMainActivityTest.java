/*
 * Tests the player through Host: most tests open PlayMainActivity at product 1, whose episodes are
 * the geometry videos, and steer it with D-pad keys while reading the shadow media player's
 * source, position and state. play advances the simulated clock and then lets the player's timer
 * post, so positions and the time label keep up. Each video lasts 90 s through Start.device unless
 * a test installs its own media info provider. SqlExecute.myQuery returns a product's stored
 * progress: index 0 holds the episode index and index 1 the position in milliseconds.
 */
package com.lanvelor.tv.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvelor.tv.database.SqlExecute;
import com.lanvelor.tv.start.Start;
import com.lanvelor.tv.stubs.BillingStandIn;
import com.lanvelor.tv.xdgk.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayMainActivityTest {
	@ClassRule
	public static final ExternalResource CONTENT = Host.content();

	@Before
	public void setUp() {
		Host.setUp();
	}

	private static DataSource video(String course, int episode) {
		// Episodes count from 1: ("geometry", 2) names geometry-2.mp4 on the sample server.
		return DataSource.toDataSource("http://127.0.0.1:8642/video/" + course + "-" + episode + ".mp4");
	}

	private static void play(int seconds) throws InterruptedException {
		// Simulated time first, then a real tick, so the timer's posts reflect the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Host.tick();
	}

	/**
	 * Unlike Start's texts, empty texts are kept here, so the positions of the panel's entries
	 * stay fixed.
	 */
	private static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : Start.views(root, TextView.class)) {
			if (view.isShown()) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void playerListsTheProductsShowsTheGalleryAndPlaysTheFirstEpisode() throws Exception {
		PlayMainActivity player = Host.player(1);
		assertEquals(video("geometry", 1), Host.media.getDataSource());
		assertTrue(Host.media.isReallyPlaying());
		play(65);
		// 65 s played out of 90 s gives 01:05/01:30.
		assertEquals("01:05/01:30", ((TextView) player.findViewById(R.id.tv)).getText().toString());
		SeekBar seek = (SeekBar) player.findViewById(R.id.seek);
		assertEquals(Start.VIDEO_MILLIS, seek.getMax());
		// The bar counts milliseconds, so 65 000 gives 65.
		assertEquals(65, seek.getProgress() / 1000);

		Host.press(KEYCODE_DPAD_UP);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rel).getVisibility());
		// In view order, the panel shows three product names, then the current product's six
		// episodes.
		assertEquals(Arrays.asList("Algebra", "Physics", "Geometry", "Geometry 1", "Geometry 2", "Geometry 3",
				"Geometry 4", "Geometry 5", "Geometry 6"), shownTexts(player.findViewById(R.id.rel)));
		assertEquals(5, ((ListView) player.findViewById(R.id.lv3)).getAdapter().getCount());
	}

	@Test
	public void controlsSeekByOnePercentWithinTheVideoAndPauseAndPlay() throws Exception {
		PlayMainActivity player = Host.player(1);
		ImageButton playButton = (ImageButton) player.findViewById(R.id.ib_pl);
		// The first RIGHT opens the control bar without seeking, so the next RIGHT seeks from 10
		// s.
		Host.press(KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rel2).getVisibility());
		play(10);
		// one per cent of 90 s is less than the least step of 1 s
		Host.press(KEYCODE_DPAD_RIGHT);
		// 10 s plus the 1 s step is 11 000 ms, within 100 ms.
		assertEquals(11000, Host.media.getCurrentPositionRaw(), 100);
		// A tick between presses lets the timer post once, as play does, before the next seek.
		Host.tick();
		Host.press(KEYCODE_DPAD_LEFT);
		assertEquals(10000, Host.media.getCurrentPositionRaw(), 100);
		// From 500 ms a 1 s step back would fall to −500 ms, so the seek stops at 0.
		Host.media.setCurrentPosition(500);
		Host.tick();
		Host.press(KEYCODE_DPAD_LEFT);
		assertEquals(0, Host.media.getCurrentPositionRaw());

		// ENTER toggles playback, and the button shows stop while paused and play while playing.
		Host.press(KEYCODE_ENTER);
		assertFalse(Host.media.isReallyPlaying());
		assertTrue(Host.shows(playButton, R.drawable.stop));
		Host.press(KEYCODE_ENTER);
		assertTrue(Host.media.isReallyPlaying());
		assertTrue(Host.shows(playButton, R.drawable.play));
		// BACK closes the control bar but leaves the player open.
		Host.press(KEYCODE_BACK);
		assertEquals(View.GONE, player.findViewById(R.id.rel2).getVisibility());
		assertFalse(player.isFinishing());
	}

	@Test
	public void coursePanelChangesTheProductAndPlaysTheChosenEpisode() throws Exception {
		PlayMainActivity player = Host.player(1);
		View panel = player.findViewById(R.id.rel);
		// The second DOWN moves the panel on to the next product, Physics.
		Host.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		assertEquals(Arrays.asList("Algebra", "Chemistry", "Physics", "Physics 1", "Physics 2", "Physics 3",
				"Physics 4", "Physics 5", "Physics 6"), shownTexts(panel));
		// UP goes back to Geometry; RIGHT, RIGHT, LEFT leaves the second cover selected.
		Host.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
		assertEquals("Geometry", shownTexts(panel).get(2));
		// the second cover is highlighted
		List<ImageButton> covers = Start.views(panel, ImageButton.class);
		// The selected cover is widened to MATCH_PARENT, while the others keep a fixed positive
		// width.
		assertEquals(MATCH_PARENT, covers.get(1).getLayoutParams().width);
		assertTrue(covers.get(0).getLayoutParams().width > 0);
		Host.press(KEYCODE_ENTER);
		assertEquals(video("geometry", 2), Host.media.getDataSource());
		// The first BACK closes the panel and the second finishes the activity.
		Host.press(KEYCODE_BACK);
		assertEquals(View.GONE, panel.getVisibility());
		Host.press(KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	@Test
	public void episodeEndStartsTheNextAndACutEpisodeReloadsWhereItStopped() throws Exception {
		// The flag makes the error happen only on the first load of geometry-2, not on the reload
		// after it.
		final boolean[] cut = new boolean[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Start.VIDEO_MILLIS, 0);
			if (source.equals(video("geometry", 2)) && !cut[0]) {
				cut[0] = true;
				// Geometry-2 fails at 30 000 ms with what = 1 and extra = 0.
				info.scheduleErrorAtOffset(30000, 1, 0);
			}
			return info;
		});
		Host.player(1);
		// 91 s is past the 90 s length, so the first episode completes and the second starts.
		play(91);
		assertEquals(video("geometry", 2), Host.media.getDataSource());
		assertTrue(Host.media.isReallyPlaying());
		// The 31 s run crosses the error at 30 s, after which the same episode must be playing
		// again.
		play(31);
		assertEquals(video("geometry", 2), Host.media.getDataSource());
		assertTrue(Host.media.isReallyPlaying());
		// cut at 30 s, it went on from there for the 2 s left
		assertEquals(32000, Host.media.getCurrentPositionRaw(), 500);
	}

	@Test
	public void theLastEpisodeOfABoughtCourseEndsThePlayback() throws Exception {
		// The paid flag is set before the player is built.
		BillingStandIn.setPaid(true);
		PlayMainActivity player = Host.player(1);
		// UP opens the panel, five RIGHTs reach the sixth cover and ENTER plays it.
		Host.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT,
				KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
		assertEquals(video("geometry", 6), Host.media.getDataSource());
		play(91);
		// After the sixth episode ends, no seventh source is loaded.
		assertEquals(video("geometry", 6), Host.media.getDataSource());
		Start.surfaces(player, false);
		// The progress stored when the surface goes names episode index 5, the sixth.
		assertEquals(5, new SqlExecute().myQuery(player, 1)[0]);
	}

	@Test
	public void comingBackToThePlayerGoesOnWithTheEpisodeWhereItWas() throws Exception {
		Host.player(1);
		// the second episode, then the next product's gallery
		Host.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER, KEYCODE_DPAD_DOWN);
		// The gallery now shows the next product, but geometry-2 keeps playing for 10 s.
		play(10);
		Host.leaveAndComeBack();
		assertEquals(video("geometry", 2), Host.media.getDataSource());
		assertTrue(Host.media.isReallyPlaying());
		// Coming back resumes geometry-2 near 10 s, not the product shown in the gallery.
		assertEquals(10000, Host.media.getCurrentPositionRaw(), 500);
	}

	@Test
	public void surfaceGoingStoresTheProgressOnceThenUpdatesIt() throws Exception {
		PlayMainActivity player = Host.player(1);
		play(10);
		// Destroying the surface is what stores the progress.
		Start.surfaces(player, false);
		int[] stored = new SqlExecute().myQuery(player, 1);
		assertEquals(0, stored[0]);
		assertEquals(10, stored[1] / 1000);
		play(5);
		Start.surfaces(player, false);
		// The second store updates the same product to 15 s instead of keeping the first value.
		assertEquals(15, new SqlExecute().myQuery(player, 1)[1] / 1000);
		// A product never played reads as { 0, 0 }.
		assertArrayEquals(new int[] { 0, 0 }, new SqlExecute().myQuery(player, 4));
	}
}
