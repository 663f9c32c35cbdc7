/*
 * Tests the product browser's highlight and paging under D-pad keys, and its page and bookmark
 * counts. The class rule serves the sample catalog, so the first two tests reach the browser
 * through the splash and see its seven products. The last two build FirstActivity directly after
 * filling MyApplication's bitmap lists with blank pictures, without the server. The layout is read
 * by collecting the pager's ImageButtons in view order.
 */
package com.lanvelor.tv.activity;

import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvelor.tv.start.Start;
import com.lanvelor.tv.xdgk.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
	@ClassRule
	public static final ExternalResource CONTENT = Host.content();

	@Before
	public void setUp() {
		Host.setUp();
	}

	/** The small and the big picture of each product, in product order. */
	private static List<ImageButton[]> products(FirstActivity browser) {
		// Assumes the buttons come in small/big pairs per product in traversal order; an odd count
		// makes get(i + 1) throw.
		List<ImageButton> buttons = Start.views(browser.findViewById(R.id.viewPager), ImageButton.class);
		List<ImageButton[]> products = new ArrayList<ImageButton[]>();
		for (int i = 0; i < buttons.size(); i += 2) {
			products.add(new ImageButton[] { buttons.get(i), buttons.get(i + 1) });
		}
		return products;
	}

	private static void assertHighlighted(FirstActivity browser, int product) {
		List<ImageButton[]> products = products(browser);
		for (int i = 0; i < products.size(); i++) {
			// A highlighted product hides its small picture and shows its big one, and every other
			// product does the reverse. Product −1 asserts that nothing is highlighted.
			assertEquals("small " + i, i == product ? View.INVISIBLE : View.VISIBLE, products.get(i)[0].getVisibility());
			assertEquals("big " + i, i == product ? View.VISIBLE : View.INVISIBLE, products.get(i)[1].getVisibility());
		}
	}

	private static ImageView mark(FirstActivity browser, int page) {
		// The bookmark group holds one image per page, in page order.
		return (ImageView) ((ViewGroup) browser.findViewById(R.id.bookmark)).getChildAt(page);
	}

	@Test
	public void rightRightEnterOpensThePlayerOfTheSecondProduct() throws Exception {
		FirstActivity browser = Host.browser();
		// The first RIGHT only highlights product 0; it does not move past it.
		Host.press(KEYCODE_DPAD_RIGHT);
		assertHighlighted(browser, 0);
		Host.press(KEYCODE_DPAD_RIGHT);
		assertHighlighted(browser, 1);
		Host.press(KEYCODE_ENTER);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(PlayMainActivity.class.getName(), intent.getComponent().getClassName());
		// The extra carries the product's position in the catalog.
		assertEquals(1, intent.getIntExtra("index", -1));
	}

	@Test
	public void crossingAPageEdgeTurnsThePageAndItsBookmark() throws Exception {
		FirstActivity browser = Host.browser();
		ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
		Host.press(KEYCODE_DPAD_LEFT);
		// LEFT with nothing highlighted highlights nothing.
		assertHighlighted(browser, -1);
		// The first press highlights 0 and five more reach 5, which starts the second page of
		// five.
		for (int i = 0; i < 6; i++) {
			Host.press(KEYCODE_DPAD_RIGHT);
		}
		// One simulated second lets the pager's page change settle before its item and bookmarks
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertHighlighted(browser, 5);
		assertEquals(1, pager.getCurrentItem());
		// The current page's bookmark shows bookmark1 and the others show bookmark0.
		assertTrue(Host.shows(mark(browser, 1), R.drawable.bookmark1));
		assertTrue(Host.shows(mark(browser, 0), R.drawable.bookmark0));
		// the last product stays highlighted
		Host.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertHighlighted(browser, 6);
		// From 6, one LEFT goes to 5 and the next to 4, back onto page 0.
		Host.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertHighlighted(browser, 4);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(Host.shows(mark(browser, 0), R.drawable.bookmark1));
		assertTrue(Host.shows(mark(browser, 1), R.drawable.bookmark0));
	}

	/** The product browser of so many products, each with a blank picture. */
	private static FirstActivity browser(int products) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		List<Bitmap> pictures = new ArrayList<Bitmap>();
		for (int i = 0; i < products; i++) {
			pictures.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}
		// The same list serves as small and big pictures, so only the count matters here.
		app.setBitmapSmallList(pictures);
		app.setBitmapBigList(pictures);
		return Robolectric.buildActivity(FirstActivity.class).setup().get();
	}

	@Test
	public void tenProductsFillTwoPagesWithTwoBookmarks() {
		FirstActivity browser = browser(10);
		// Ten products at five per page fill exactly 10 / 5 = 2 pages.
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) browser.findViewById(R.id.bookmark)).getChildCount());
	}

	@Test
	public void withThreePagesEveryBookmarkLiesOnScreenFiftyPixelsApart() {
		// Eleven products need a third page for the last one.
		FirstActivity browser = browser(11);
		int width = browser.getResources().getDisplayMetrics().widthPixels;
		for (int page = 0; page < 3; page++) {
			int left = ((RelativeLayout.LayoutParams) mark(browser, page).getLayoutParams()).leftMargin;
			// The middle bookmark sits 25 px right of centre and the others 50 px to either side;
			// for example, a width of 400 gives 175, 225 and 275.
			assertEquals(width / 2 + 25 + (page - 1) * 50, left);
			assertTrue(left < width);
		}
	}
}
