package com.branolor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void splashFadesInAndOutThenOpensMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.background)).getDrawable());
		assertNotNull(((ImageView) splash.findViewById(R.id.logoView)).getDrawable());
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertFalse(splash.animation.hasEnded());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertTrue(splash.animation.hasEnded());
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashClosedDuringFadeOpensNoMainScreen() {
		ShadowChoreographer.setPaused(true); // frames follow the clock
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(controller.get().animation.hasStarted());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void installErrorExitButtonClosesScreen() {
		InstallErrorActivity activity = Robolectric.setupActivity(InstallErrorActivity.class);
		activity.findViewById(R.id.exit_install_error).performClick();
		assertTrue(activity.isFinishing());
	}
}
