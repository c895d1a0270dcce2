/*
 * Shows a full-screen splash in which the background and logo fade in and then out, then opens
 * MainActivity and closes itself. A single AlphaAnimation drives both views, and its listener
 * performs the hand-off when the animation ends. The back key is swallowed while the splash runs.
 */
package com.branolor.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

public class SplashActivity extends Activity {
	AlphaAnimation animation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must precede setContentView, since window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		// フェードイン・アウトのアニメーションを設定
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1700);
		animation.setFillAfter(true);
		// One repeat in REVERSE mode turns the 1700 ms fade-in into a fade-in then a fade-out,
		// 3400 ms in all; fill-after keeps the final, transparent state.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new SplashAnimationListener());

		// スプラッシュに使用するViewを取得
		ImageView background = findViewById(R.id.background);
		ImageView logoView = findViewById(R.id.logoView);

		background.startAnimation(animation);
		logoView.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (animation != null) {
			// Order matters: cancel reports the end to any attached listener, so clearing it first
			// keeps a destroyed splash from launching MainActivity.
			animation.setAnimationListener(null);
			animation.cancel();
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Consumes only the back key's down event; every other key and action goes to the
				// default dispatch.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * アニメーション終了時にメイン画面へ遷移するリスナー
	 */
	private class SplashAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation arg0) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task instead of
			// stacking a new one, and finish removes the splash so back cannot return to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}
}
