/* Stand-in for the Google Play billing helper and store: only what MainActivity calls. */
package com.branolor.host.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The store answers at once and unpaid: setup succeeds, a purchase fails.
 * Only a test's own call of {@link #setStoreForTest} makes it pay, fail setup or fail consuming.
 */
public class IabHelper {
	private static boolean setupWorks = true;
	private static boolean pays = false;
	private static boolean consumeWorks = true;

	private boolean debug;
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public static void setStoreForTest(boolean setupWorks, boolean pays, boolean consumeWorks) {
		IabHelper.setupWorks = setupWorks;
		IabHelper.pays = pays;
		IabHelper.consumeWorks = consumeWorks;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		listener.onIabSetupFinished(new IabResult(setupWorks ? IabResult.OK : IabResult.ERROR));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		if (debug) {
			Log.d("IabHelper", "purchase " + sku + ", paid: " + pays);
		}
		if (pays) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkNotDisposed();
		listener.onConsumeFinished(purchase, new IabResult(consumeWorks ? IabResult.OK : IabResult.ERROR));
	}

	/** This store asks for no activity result, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of.");
		}
	}
}
