/*
 * Hosts a WebView page, loading it with a device ID, a generated token and an encoded pass, and
 * bridges the page to native billing. The page calls DroidPayment.onPurchaseInterface, which
 * stores SKU and order ID in shared fields, then runs billing setup, purchase and consumption,
 * reporting each outcome through a javascript:buyend call. The back key walks the WebView history
 * and, when none is left, shows an exit overlay with a remotely loaded banner. A timer started on
 * pause marks the activity as backgrounded after ten minutes, so a later restart reloads the top
 * page.
 */
package com.branolor.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.branolor.host.util.IabHelper;
import com.branolor.host.util.IabResult;
import com.branolor.host.util.Inventory;
import com.branolor.host.util.Purchase;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends Activity implements OnClickListener,
		TJGetCurrencyBalanceListener, TJPlacementListener, TJPlacementVideoListener {

	/**
	 * Set when the exit overlay's ad button is tapped and cleared on the next onResume; nothing
	 * else here reads it.
	 */
	private boolean shouldTransition = false;
	/**
	 * Used to post banner updates; MyHandler keeps only a weak reference to this activity so
	 * queued messages cannot keep it alive.
	 */
	final Handler handler = new MyHandler(this);
	/**
	 * Static, so one WebView reference is shared; each onCreate replaces it, and loadPage and
	 * every billing callback write to the page through it.
	 */
	private static WebView myWebView;
	static String currentUserID = null;

	/**
	 * A new Timer is built on every pause, because a cancelled Timer cannot schedule again.
	 */
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Becomes true only when the activity stays paused past MAX_ACTIVITY_TRANSITION_TIME_MS; it is
	 * set on the Timer's own thread and read in onRestart.
	 */
	public boolean wasInBackground;
	/**
	 * 10 * 60 * 1000 = 600,000 ms, i.e. ten minutes in the background before the top page is
	 * reloaded.
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 10 * 60 * 1000L;

	// In-app Billing Setting
	IabHelper mHelper;

	/**
	 * Both are set by the page through JSHandler before each purchase and echoed back to it in
	 * every buyend report.
	 */
	private String mSku;
	private String mOrderId;

	static final int RC_REQUEST = 10001;
	/**
	 * Serves both as the phone-state permission request code and as the request code passed to the
	 * purchase flow.
	 */
	static final int REQUEST_CODE = 1;

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	// Does the user have an active subscription to the infinite gas plan?
	boolean mSubscribedToInfiniteGas = false;

	// SKUs for our products
	static final String SKU_PREMIUM = "premium";

	static final String SKU_GAS = "gas";

	static final String SKU_INFINITE_GAS = "infinite_gas";

	// Tank
	static final int TANK_MAX = 4;
	/**
	 * Raised by one per successful consumption and capped at TANK_MAX.
	 */
	int mTank;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapjoy connects first; its outcome is only logged, so a failed connect does not block
		// the page load.
		loadTapJoyFunction();

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		myWebView = this.findViewById(R.id.webView1);
		// Recorded here because the exit banner later scales itself from this width.
		SizeConverter.setDisplayWidth(getResources().getDisplayMetrics().widthPixels);
		// A non-cancelable progress dialog with a transparent background covers the screen while
		// each page loads; the WebViewClient below shows and dismisses it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView wv, String u) {
				if (dialog.isShowing() && dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs containing "startupbrowser" are handed to the external browser; returning
				// false for the rest lets the WebView load them itself.
				if (url != null) {
					// Intent to Browser
					if (url.indexOf("startupbrowser") != -1) {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
				}
				return false;
			}
		});

		myWebView.getSettings().setJavaScriptEnabled(true);

		// Exposes JSHandler to page scripts as window.DroidPayment, which is how the page starts a
		// purchase.
		myWebView.addJavascriptInterface(new JSHandler(this), "DroidPayment");

		// setMediaPlaybackRequiresUserGesture exists from API 17, so the test > 16 admits exactly
		// 17 and up; media may then play without a tap.
		if (Build.VERSION.SDK_INT > 16) {
			myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		// From API 23 READ_PHONE_STATE is a runtime permission and getTerminalId needs it, so the
		// first load waits for onRequestPermissionsResult when it is not yet granted.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.READ_PHONE_STATE},
						REQUEST_CODE);
			} else {
				loadPage(getString(R.string.url_for_top));
			}
		} else {
			loadPage(getString(R.string.url_for_top));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		if (REQUEST_CODE == requestCode) {
			// An empty grantResults, as after an interrupted request, counts as a denial: the
			// dialog explains the need for phone access and OK closes the activity.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadPage(getString(R.string.url_for_top));
			} else {
				new AlertDialog.Builder(this)
						.setTitle("確認")
						.setMessage("本アプリをお楽しみ頂くには、「電話機能へのアクセス」の許可が必要です。\n" +
								"設定 > アプリ > 本アプリ名 > 許可 > 電話\nを許可して頂きアプリの再起動をお願いします。")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainActivity.this.finish();
							}
						}).show();
			}
		}
	}

	/**
	 * The connect flags are empty and the connect result is only logged.
	 */
	void loadTapJoyFunction() {
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		String tapjoySDKKey = "YOUR_TAPJOY_SDK_KEY";

		Tapjoy.connect(this.getApplicationContext(),
				tapjoySDKKey, connectFlags,
				new TJConnectListener() {
					@Override
					public void onConnectSuccess() {
						Log.d("LOG", "Tapjoy SDK connected");
					}

					@Override
					public void onConnectFailure() {
						Log.d("LOG", "Tapjoy SDK Connect Failure");
					}
				});

		Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");

		// For debug logging
		Tapjoy.setDebugEnabled(false);

	}

	/**
	 * Builds the authenticated URL: pass = hash_string + terminal ID + token, then encoded; the
	 * url's format specifiers receive terminal ID, token and encoded pass in that order.
	 */
	void loadPage(String url) {
		String token = NovelCommUtil.generateToken();
		String pass = getResources().getString(R.string.hash_string)
				+ getTerminalId() + token;
		pass = NovelCommUtil.encodePassdigiest(pass);
		String urlWithParams = String.format(Locale.JAPANESE, url, getTerminalId(), token, pass);
		// Only the unformatted template is logged, not the URL carrying the token and pass.
		Log.d(getClass().getSimpleName(), "loadPage url = " + url);
		myWebView.loadUrl(urlWithParams);
	}

	/**
	 * Prefers the telephony device ID and falls back to Settings.Secure.ANDROID_ID when that is
	 * null.
	 */
	private String getTerminalId() {
		String terminalId;

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		terminalId = tm.getDeviceId();

		// if device is tablet-pc
		if (terminalId == null) {
			terminalId = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return terminalId;
	}

	/**
	 * Accepts every purchase; the developer payload is read but not checked.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		if (mHelper != null) {
            // Nulling mHelper lets any billing callback still in flight see null and stop, since
            // each listener checks for that first.
            mHelper.dispose();
            mHelper = null;
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_settings) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back walks the WebView history; only when none remains does it open the exit overlay
		// instead of leaving. Any other key gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			ret = true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && !myWebView.canGoBack()) {
			showTerminationDialog();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Reveals the exit overlay that is already in the layout and rewires its buttons; each call
	 * also starts a new banner download.
	 */
	private void showTerminationDialog() {
		final View d = findViewById(R.id.terminateDialog);

		d.setVisibility(View.VISIBLE);
		// Returning true consumes every touch on the overlay, so nothing reaches the WebView
		// beneath; a touch-up is turned into a click.
		d.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return true;
			}
		});

		ImageButton iB = findViewById(R.id.terminateDialogAd);
		iB.setOnClickListener(new TapjoyAdButtonOnClickListener());
		iB.setOnTouchListener(new ImageButtonOnTouchListener());
		String bannerUrl = getString(R.string.url_for_terminate_banner);
		// The banner spans 0.8 of the display width; the button receives the image only if the
		// download succeeds.
		LoadAdBannerAsyncTask.execute(iB, bannerUrl, EXIT_BANNER_RATE_BY_DISPLAY, handler);

		iB = findViewById(R.id.terminateDialogCancel);
		iB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the overlay; a banner load already started keeps running.
				d.setVisibility(View.INVISIBLE);
			}
		});
		iB.setOnTouchListener(new ImageButtonOnTouchListener());

		iB = findViewById(R.id.terminateDialogTerminate);
		iB.setOnClickListener(new FinishButtonOnClickListener());
		iB.setOnTouchListener(new ImageButtonOnTouchListener());
	}

	/**
	 * Called from onPause: unless the activity is resumed or restarted within ten minutes, the
	 * task flips wasInBackground to true.
	 */
	public void startActivityTransitionTimer() {
		this.mActivityTransitionTimer = new Timer();
		this.mActivityTransitionTimerTask = new TimerTask() {
			public void run() {
				MainActivity.this.wasInBackground = true;
			}
		};

		this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
				MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	/**
	 * Cancels task and timer, then clears the flag; the null checks make it harmless when nothing
	 * was scheduled.
	 */
	public void stopActivityTransitionTimer() {
		if (this.mActivityTransitionTimerTask != null) {
			this.mActivityTransitionTimerTask.cancel();
		}

		if (this.mActivityTransitionTimer != null) {
			this.mActivityTransitionTimer.cancel();
		}

		this.wasInBackground = false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		Tapjoy.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		// Tapjoy hears of the stop before super.onStop, mirroring onStart where it is told after
		// super.onStart.
		Tapjoy.onActivityStop(this);

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		startActivityTransitionTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming within the ten minutes cancels the pending flag, so a short interruption never
		// reloads the page.
		stopActivityTransitionTimer();

		if (shouldTransition) {
			shouldTransition = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so it still sees wasInBackground before the stop call
		// clears it; after more than ten minutes away the top page is reloaded through loadPage.
		if (wasInBackground) {
			loadPage(getString(R.string.url_for_top));
		}
		stopActivityTransitionTimer();
	}

	//region View.OnClickListener

	@Override
	public void onClick(View v) {

	}
	//endregion

	//region TJGetCurrencyBalanceListener

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {

	}

	/**
	 * This and the remaining Tapjoy placement and video callbacks are empty, so those events have
	 * no effect here.
	 */
	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {

	}

	@Override
	public void onRequestSuccess(TJPlacement tjPlacement) {

	}

	@Override
	public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

	}

	@Override
	public void onContentReady(TJPlacement tjPlacement) {

	}

	@Override
	public void onContentShow(TJPlacement tjPlacement) {

	}

	@Override
	public void onContentDismiss(TJPlacement tjPlacement) {

	}

	@Override
	public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

	}

	@Override
	public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

	}

	@Override
	public void onVideoStart(TJPlacement tjPlacement) {

	}

	@Override
	public void onVideoError(TJPlacement tjPlacement, String s) {

	}

	@Override
	public void onVideoComplete(TJPlacement tjPlacement) {

	}
	//endregion

	/*
	 * TapjoyAdButtonOnClickListener
	 */
	private class TapjoyAdButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only records the tap; onResume clears the flag again.
			shouldTransition = true;
		}
	}

	/*
	 * class ImageButtonOnTouchListener
	 */
	private class ImageButtonOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Darkens the image with a black filter of alpha 100/255 while pressed and removes it
			// on release; returning false leaves the view's own touch handling in place.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) v).setColorFilter(Color
						.argb(100, 0, 0, 0));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) v).setColorFilter(null);
				v.performClick();
			}
			return false;
		}
	}

	/*
	 * FinishButtonOnClickListener
	 */
	private class FinishButtonOnClickListener implements
			DialogInterface.OnClickListener, OnClickListener {

		/**
		 * Works from both a dialog button and a view, and either way finishes the activity.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MainActivity.this.finish();
		}

		@Override
		public void onClick(View v) {
			MainActivity.this.finish();
		}
	}


	/*
	 * Loads the banner image for an ImageButton
	 */
	private static class LoadAdBannerAsyncTask extends AsyncTask<String, Integer, Bitmap> implements
			DialogInterface.OnCancelListener {

		ImageButton button;
		String url;
		Handler handler;
		/**
		 * Fraction of the display width the scaled banner should span, e.g. 0.8.
		 */
		float buttonRateByDisplay;

		private LoadAdBannerAsyncTask(ImageButton button, String url, float buttonRateByDisplay, Handler handler) {
			this.button = button;
			this.url = url;
			this.buttonRateByDisplay = buttonRateByDisplay;
			this.handler = handler;
		}

		/**
		 * The string passed to execute is ignored; the URL comes from the field set in the
		 * constructor.
		 */
		public static void execute(final ImageButton button, final String url, final float buttonRateByDisplay, final Handler handler) {
			LoadAdBannerAsyncTask obj = new LoadAdBannerAsyncTask(button, url, buttonRateByDisplay, handler);
			obj.execute("");
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine status = response.getStatusLine();
				// Only a 200 response is decoded; any other status or failure ends in one of the
				// catch blocks and a null result.
				if (status.getStatusCode() == HttpStatus.SC_OK) {

					bmp = BitmapFactory.decodeStream(response.getEntity().getContent());
					httpGet.abort();
				}

				// Resize
				float width = SizeConverter.getDisplayWidth() * buttonRateByDisplay;
				float rate = width / bmp.getWidth();
				// Passing false skips bilinear filtering while scaling.
				bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * rate),
						(int) (bmp.getHeight() * rate), false);
				return bmp;
			} catch (ClientProtocolException e) {
				Log.d("novel", "error", e);
			} catch (IOException e) {
				Log.d("novel", "error", e);
			} catch (Throwable e) {
				Log.d("novel", "error", e);
			}
			return null;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}

		@Override
		protected void onPostExecute(final Bitmap bmp) {
			// A null bitmap leaves the button unchanged; otherwise the image is set and the button
			// made visible through the activity's handler.
			if (bmp != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						button.setImageBitmap(bmp);
						button.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/*
	 * class JSHandler
	 */
	class JSHandler {
		Context context;

		JSHandler(Context c) {
			this.context = c;
		}

		/**
		 * Page JavaScript calls this on a WebView thread, not the main thread; it stores the SKU
		 * and order ID in fields that every later buyend report reads.
		 */
		@JavascriptInterface
		public void onPurchaseInterface(String sku, String orderId) {
			mSku = sku;
			mOrderId = orderId;

			onPurchase();
		}

	}

	/**
	 * Rebuilds the billing helper for every purchase, disposing any previous one first, then runs
	 * setup asynchronously.
	 */
	public void onPurchase() {
		// Setup billing
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				// Disposed of in the meantime, or setup failed: report the error to the page.
				if (mHelper == null || !result.isSuccess()) {
					// The status tells the page where a purchase stopped: NG1 setup, NG2 purchase
					// flow, NG3 consumption, OK success.
					myWebView.loadUrl("javascript:buyend(" + mSku + ",'" + mOrderId + "','NG1');");
					return;
				}

				doPurchase();
			}
		});
	}

	private void doPurchase() {
		// The result comes back through onActivityResult, which hands it to
		// mHelper.handleActivityResult and so to this listener.
		mHelper.launchPurchaseFlow(this, mSku, REQUEST_CODE,
				new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(IabResult result,
													  Purchase info) {

						if (mHelper == null || !result.isSuccess()) {
							myWebView.loadUrl("javascript:buyend(" + mSku + ",'" + mOrderId + "','NG2');");
							return;
						}

						// The purchase is consumed at once so the same SKU can be bought again;
						// the outcome is reported from mConsumeFinishedListener.
						mHelper.consumeAsync(info, mConsumeFinishedListener);
					}
				});
	}


	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Derives premium, subscription and gas states from an inventory query; a gas purchase
		// found there is consumed just as after a fresh purchase.
		public void onQueryInventoryFinished(IabResult result,
											 Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null || result.isFailure()) {
				return;
			}

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

			// Do we have the infinite gas plan?
			Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE_GAS);
			mSubscribedToInfiniteGas = (infiniteGasPurchase != null && verifyDeveloperPayload(infiniteGasPurchase));
			// An active infinite plan fills the tank to TANK_MAX outright.
			if (mSubscribedToInfiniteGas)
				mTank = TANK_MAX;

			// Check for gas delivery -- if we own gas, consume it
			Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success mTank rises by one up to TANK_MAX: 2 becomes 3, while 4 stays 4.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (mHelper != null && result.isSuccess()) {
				// successfully consumed, so fill the tank a bit
				mTank = mTank == TANK_MAX ? TANK_MAX : mTank + 1;

				// The SKU reported here comes from the consumed purchase; the failure branch
				// reports the one the page requested.
				myWebView.loadUrl("javascript:buyend(" + purchase.getSku() + ",'" + mOrderId + "','OK');");
			} else {
				myWebView.loadUrl("javascript:buyend(" + mSku + ",'" + mOrderId + "','NG3');");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// The billing helper gets the first chance at every result; results it does not claim, or
		// all results when it is null, fall through to the default.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 *	static class MyHandler extends Handler
	 */
	static class MyHandler extends Handler {
		/**
		 * Weak, so a message still queued after the activity is destroyed cannot keep it in
		 * memory; such a message is dropped.
		 */
		private final WeakReference<MainActivity> refAc;

		public MyHandler(MainActivity ac) {
			refAc = new WeakReference<MainActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			final MainActivity activity = refAc.get();
			if (activity == null) {
				return;
			}
		}

	}

    /**
     * The exit banner spans 80% of the display width; see the resize in LoadAdBannerAsyncTask.
     */
    private static final float EXIT_BANNER_RATE_BY_DISPLAY = 0.8f;
}
