package com.branolor.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, Android's host here: does the launcher's, the device's
 * and its user's part, then prints the URL of the game page that the main screen loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash finishing: " + splash.isFinishing() + ", started: " + next);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		WebView webView = main.findViewById(R.id.webView1);
		System.out.println("Game page: " + shadowOf(webView).getLastLoadedUrl());
	}
}
