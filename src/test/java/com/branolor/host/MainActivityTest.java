package com.branolor.host;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameServerTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
	}

	private ActivityController<MainActivity> startGranted() {
		shadowOf(app).grantPermissions(READ_PHONE_STATE);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String loadedUrl(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private static boolean pressBack(MainActivity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void opensGamePageThatServerAccepts() throws Exception {
		String url = loadedUrl(startGranted().get());
		assertTrue(url, url.matches("http://localhost:18080/top\\?tid=a1b2c3d4&token=\\d+&hash=[0-9a-f]{32}"));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void asksForPermissionAndLoadsOnlyWhenGranted() {
		MainActivity granting = Robolectric.setupActivity(MainActivity.class);
		assertEquals(READ_PHONE_STATE, shadowOf(granting).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(loadedUrl(granting));
		shadowOf(app).grantPermissions(READ_PHONE_STATE);
		granting.onRequestPermissionsResult(MainActivity.REQUEST_CODE, new String[]{READ_PHONE_STATE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(loadedUrl(granting).contains("tid=a1b2c3d4"));

		shadowOf(app).denyPermissions(READ_PHONE_STATE);
		MainActivity refusing = Robolectric.setupActivity(MainActivity.class);
		refusing.onRequestPermissionsResult(MainActivity.REQUEST_CODE, new String[]{READ_PHONE_STATE},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(loadedUrl(refusing));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確認", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refusing.isFinishing());

		// refused once, then opened again: asked again
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
		MainActivity reopened = Robolectric.setupActivity(MainActivity.class);
		assertEquals(READ_PHONE_STATE, shadowOf(reopened).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void showsProgressWhileLoadingAndSendsBrowserLinksOut() {
		MainActivity activity = startGranted().get();
		WebView webView = activity.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "http://localhost:18080/next", null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		client.onPageFinished(webView, "http://localhost:18080/next");
		assertFalse(progress.isShowing());

		String link = "http://localhost:18080/startupbrowser/news";
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:18080/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuHandlesSettings() {
		MainActivity activity = startGranted().get();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void backGoesBackThenShowsExitDialogWithBanner() {
		MainActivity activity = startGranted().get();
		WebView webView = activity.findViewById(R.id.webView1);
		shadowOf(webView).setCanGoBack(true);
		assertTrue(pressBack(activity));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		shadowOf(webView).setCanGoBack(false);
		pressBack(activity);
		View dialog = activity.findViewById(R.id.terminateDialog);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		ImageButton ad = activity.findViewById(R.id.terminateDialogAd);
		idleUntil(() -> ad.getVisibility() == View.VISIBLE);
		assertEquals((int) (0.8f * activity.getResources().getDisplayMetrics().widthPixels),
				((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());

		ImageButton cancel = activity.findViewById(R.id.terminateDialogCancel);
		touch(cancel, MotionEvent.ACTION_DOWN);
		assertNotNull(cancel.getColorFilter());
		touch(cancel, MotionEvent.ACTION_UP);
		assertNull(cancel.getColorFilter());
		assertEquals(View.INVISIBLE, dialog.getVisibility());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.terminateDialogTerminate).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogWorksWithoutBannerServer() throws Exception {
		MainActivity activity = startGranted().get();
		withServerDown(() -> {
			pressBack(activity);
			long end = System.currentTimeMillis() + 1000;
			idleUntil(() -> System.currentTimeMillis() > end);
		});
		View dialog = activity.findViewById(R.id.terminateDialog);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.terminateDialogAd).getVisibility());
		activity.findViewById(R.id.terminateDialogCancel).performClick();
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	@Test
	public void reloadsAfterLongAbsenceOnly() throws Exception {
		ActivityController<MainActivity> controller = startGranted();
		MainActivity activity = controller.get();
		String first = loadedUrl(activity);
		controller.pause().stop();
		Thread.sleep(5);
		controller.restart().resume();
		assertEquals(first, loadedUrl(activity));

		controller.pause().stop();
		// the ten minutes of the timer pass
		((TimerTask) ReflectionHelpers.getField(activity, "mActivityTransitionTimerTask")).run();
		assertTrue(activity.wasInBackground);
		Thread.sleep(5);
		controller.restart().resume();
		assertNotEquals(first, loadedUrl(activity));
		assertFalse(activity.wasInBackground);
	}
}
