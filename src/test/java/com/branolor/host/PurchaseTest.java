package com.branolor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.branolor.host.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private ActivityController<MainActivity> controller;
	private WebView webView;

	@Before
	public void openMainScreen() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		webView = controller.get().findViewById(R.id.webView1);
	}

	@After
	public void closeStore() {
		IabHelper.setStoreForTest(true, false, true);
	}

	/** Calls the bridge as the game page does, and returns the page's answer. */
	private String buy(String sku, String orderId) {
		((MainActivity.JSHandler) shadowOf(webView).getJavascriptInterface("DroidPayment"))
				.onPurchaseInterface(sku, orderId);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void pageIsAnsweredUnpaidUntilTheStorePays() {
		assertEquals("javascript:buyend(gem100,'order-1','NG2');", buy("gem100", "order-1"));
		IabHelper.setStoreForTest(true, true, true);
		assertEquals("javascript:buyend(gem500,'order-2','OK');", buy("gem500", "order-2"));
		controller.destroy();
		assertNull(controller.get().mHelper);
	}

	@Test
	public void activityResultWithoutPurchaseGoesToActivity() {
		controller.get().onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void failedSetupAndConsumeAreReported() {
		IabHelper.setStoreForTest(false, true, true);
		assertEquals("javascript:buyend(gem100,'order-3','NG1');", buy("gem100", "order-3"));
		IabHelper.setStoreForTest(true, true, false);
		assertEquals("javascript:buyend(gem100,'order-4','NG3');", buy("gem100", "order-4"));
	}
}
