package com.lanvelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lanvelor.tv.xdgk.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static HttpServer server;

	@BeforeClass
	public static void serve() throws Exception {
		server = Host.serve();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void startLoadsTheCatalogAndOpensTheProductBrowser() throws Exception {
		Host.setUp();
		FirstActivity browser = Host.browser();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals(7, ((MyApplication) browser.getApplication()).getBitmapSmallList().size());
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.viewPager)).getAdapter().getCount());
	}
}
