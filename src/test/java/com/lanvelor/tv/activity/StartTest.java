/*
 * Checks that starting the app loads the catalog into MyApplication and opens FirstActivity with
 * its pager filled. The class rule serves the sample content for the test.
 */
package com.lanvelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lanvelor.tv.xdgk.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@ClassRule
	public static final ExternalResource CONTENT = Host.content();

	@Test
	public void startLoadsTheCatalogAndOpensTheProductBrowser() throws Exception {
		Host.setUp();
		FirstActivity browser = Host.browser();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// The sample catalog yields seven small bitmaps.
		assertEquals(7, ((MyApplication) browser.getApplication()).getBitmapSmallList().size());
		// The browser's pager holds two pages.
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.viewPager)).getAdapter().getCount());
	}
}
