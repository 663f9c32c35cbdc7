/*
 * Robolectric tests that drive the player activity with D-pad key presses sent through Host, then
 * check the gallery's corner badges, the QR login dialog, playback and payment completion. setUp
 * counts every data-set change of the episode list's adapter in refreshes, so each test can tell
 * how many refreshes a login or a payment caused. logIn decodes the dialog's QR bitmap with ZXing
 * and confirms it through SignInStandIn, and each payment completes only when the test calls
 * BillingStandIn.setPaid. The tests sleep on the wall clock where the player ignores a second
 * press within one second.
 */
package com.lanvelor.tv.activity;

import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvelor.tv.start.Start;
import com.lanvelor.tv.stubs.BillingStandIn;
import com.lanvelor.tv.stubs.SignInStandIn;
import com.lanvelor.tv.thirdparty.QRUtil;
import com.lanvelor.tv.xdgk.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
	/**
	 * Built once for the whole class and shared by every test in it.
	 */
	@ClassRule
	public static final ExternalResource CONTENT = Host.content();

	private PlayMainActivity player;
	private View panel;
	/**
	 * JUnit makes a new instance for each test, so this starts at 0 in every test.
	 */
	private int refreshes;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		player = Host.player(1);
		panel = player.findViewById(R.id.rel);
		((ListView) player.findViewById(R.id.lv2)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Runs once per notifyDataSetChanged on the adapter of R.id.lv2.
				refreshes++;
			}
		});
	}

	/** How many covers show the drawable, each cover checked in gallery order. */
	private void assertBadges(int trial, int bought) {
		// Cover i must show corner1 exactly when i < trial and corner2 exactly when i < bought;
		// for example, assertBadges(2, 0) means covers 0 and 1 show corner1 and no cover shows
		// corner2.
		int i = 0;
		for (ImageView badge : Start.views(panel, ImageView.class)) {
			if (badge.getId() == R.id.purchased) {
				assertEquals("trial " + i, i < trial, Host.shows(badge, R.drawable.corner1));
				assertEquals("bought " + i, i < bought, Host.shows(badge, R.drawable.corner2));
				i++;
			}
		}
		// Also proves that the gallery holds exactly six covers.
		assertEquals(6, i);
	}

	private Dialog loginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(player.getString(R.string.qr_message), ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
		return dialog;
	}

	/** A user scans the dialog's QR code and logs in on the phone. */
	private static void logIn(Dialog dialog) throws Exception {
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		SignInStandIn.confirm(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
		// Main-looper work runs only when the test idles it, so this sleeps and idles for up to
		// 100 rounds of 50 ms, about five seconds, until the dialog closes.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		assertTrue(QRUtil.haveToken());
	}

	/** The player takes no second press within a second, on the wall clock. */
	private static void aSecondLater() throws InterruptedException {
		// The extra 100 ms keeps the next press clear of the one-second window.
		Thread.sleep(1100);
	}

	@Test
	public void loginFreesFiveEpisodesAndPaymentFreesThemAll() throws Exception {
		Host.press(KEYCODE_DPAD_UP);
		// Before login, only the first two covers carry the trial badge.
		assertBadges(2, 0);
		Host.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
		// The third cover is not free yet, so Enter opens the login dialog instead of playing.
		assertFalse(Host.media.isReallyPlaying());
		logIn(loginDialog());
		// Logging in refreshes the list once, and five covers become free.
		assertEquals(1, refreshes);
		assertBadges(5, 0);

		aSecondLater();
		Host.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		// pressed twice within a second, Enter starts one payment
		Host.press(KEYCODE_ENTER, KEYCODE_ENTER);
		assertFalse(Host.media.isReallyPlaying());
		// Nothing changes while the payment is still waiting.
		assertBadges(5, 0);
		BillingStandIn.setPaid(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Two refreshes means the one from login plus one from this payment.
		assertEquals(2, refreshes);
		assertBadges(0, 6);

		Host.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		Host.press(KEYCODE_ENTER);
		shadowOf(Looper.getMainLooper()).idle();
		// With all six covers bought, the sixth cover now plays.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8642/video/geometry-6.mp4"), Host.media.getDataSource());
		assertTrue(Host.media.isReallyPlaying());
	}

	@Test
	public void episodeEndsAskForALoginThenForAPayment() throws Exception {
		// After 90 seconds of looper time the first episode still plays and no dialog has opened;
		// the dialog appears only after 91 seconds more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertTrue(Host.media.isReallyPlaying());
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		logIn(loginDialog());

		Host.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		Host.press(KEYCODE_ENTER);
		shadowOf(Looper.getMainLooper()).idle();
		// After login, the fifth cover plays, since five covers are free.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8642/video/geometry-5.mp4"), Host.media.getDataSource());
		aSecondLater();
		// Running past that episode's end stops playback until the user pays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertFalse(Host.media.isReallyPlaying());
		// Login has already added one refresh, so the count is taken here.
		int before = refreshes;
		BillingStandIn.setPaid(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, refreshes);
	}

	@Test
	public void dialogButtonPaysAndASecondPressOpensNoSecondDialog() throws Exception {
		Host.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
		Dialog dialog = loginDialog();
		// a second Enter that reached the player within the second
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		// The second Enter opened no second dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		dialog.findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The button only opens a payment, so the list stays unrefreshed until it is paid.
		assertEquals(0, refreshes);
		BillingStandIn.setPaid(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, refreshes);
		assertBadges(0, 6);
	}
}
