/*
 * Maps between a fixed logical coordinate space and screen pixels. The logical space is sized by
 * the background bitmap, 1136x640 by default. That mapping is used to size and place ImageViews in
 * a RelativeLayout. All state is static: callers set the display and intrinsic image sizes first,
 * and the centers and scales are computed lazily on first use and kept from then on. convert and
 * revert scale offsets from the logical center by getScale around the display center, while view
 * sizes are scaled by getIntrinsicScale. getBitmapSize needs a Context stored through setContext
 * or showToast.
 */
package com.branolor.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SizeConverter {
	private static Context context;
	/**
	 * Every member is static, so this instance carries no state of its own.
	 */
	private static SizeConverter instance = new SizeConverter();

	private static int displayHeight = 0;
	private static int displayWidth = 0;
	private static int intrinsicImageHeight = 0;
	private static int intrinsicImageWidth = 0;
	/**
	 * The logical space is 1136 wide by 640 high until a setter changes it.
	 */
	private static int backgroundBitmapHeight = 640;
	private static int backgroundBitmapWidth = 1136;

	/**
	 * Cached on first use from the sizes at that moment; no setter clears these, so all sizes must
	 * be set before any getter, convert or layout call runs.
	 */
	private static Point logicalCenter = null;
	private static Point displayCenter = null;
	private static Point intrinsicCenter = null;

	/**
	 * Also cached once; if the display sizes are still 0 on the first getScale call, 0 is cached
	 * for good.
	 */
	private static Float scale = null;
	private static Float intrinsicScale = null;
	private static Float horizontalScale = null;
	private static Float verticalScale = null;

	public static SizeConverter getInstance() {
		return instance;
	}

	/**
	 * Stores the context, then shows the stored sizes and three scales as long toasts; calling it
	 * also computes and caches those scales.
	 */
	public static void showToast(Context _context) {
		context = _context;
		Toast.makeText(context, "DisplayWidth = " + displayWidth + " DisplayHeight " + displayHeight, Toast.LENGTH_LONG).show();
		Toast.makeText(context, "intrinsicImageWidth = " + intrinsicImageWidth + " intrinsicImageHeight " + intrinsicImageHeight, Toast.LENGTH_LONG).show();
		Toast.makeText(context, "bitmapWidth = " + backgroundBitmapWidth + " bitmapHeight " + backgroundBitmapHeight, Toast.LENGTH_LONG).show();
		Toast.makeText(context, "\ufffdg\ufffd\u55e6[" + getIntrinsicScale() + "]", Toast.LENGTH_LONG).show();
		Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffdg\ufffd\u55e6[" + getHorizontalScale() + "]", Toast.LENGTH_LONG).show();
		Toast.makeText(context, "\ufffdc\ufffd\ufffd\ufffdg\ufffd\u55e6[" + getVerticalScale() + "]", Toast.LENGTH_LONG).show();
	}

	public static void setContext(Context context) {
		SizeConverter.context = context;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static void setDisplayHeight(int latestDisplayHeight) {
		displayHeight = latestDisplayHeight;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static void setDisplayWidth(int displayWidth) {
		SizeConverter.displayWidth = displayWidth;
	}

	public static int getIntrinsicImageHeight() {
		return intrinsicImageHeight;
	}

	public static void setIntrinsicImageHeight(int intrinsicImageHeight) {
		SizeConverter.intrinsicImageHeight = intrinsicImageHeight;
	}

	public static int getIntrinsicImageWidth() {
		return intrinsicImageWidth;
	}

	public static void setIntrinsicImageWidth(int intrinsicImageWidth) {
		SizeConverter.intrinsicImageWidth = intrinsicImageWidth;
	}

	public static int getBackgroundBitmapHeight() {
		return backgroundBitmapHeight;
	}

	public static void setBackgroundBitmapHeight(int backgroundBitmapHeight) {
		SizeConverter.backgroundBitmapHeight = backgroundBitmapHeight;
	}

	public static int getBackgroundBitmapWidth() {
		return backgroundBitmapWidth;
	}

	public static void setBackgroundBitmapWidth(int backgroundBitmapWidth) {
		SizeConverter.backgroundBitmapWidth = backgroundBitmapWidth;
	}

	public static Point getBackgroundBitmapCenter() {
		// Unlike getLogicalCenter this builds a fresh Point on each call, so it follows later size
		// changes; 1136x640 gives (568, 320).
		return new Point(backgroundBitmapWidth / 2, backgroundBitmapHeight / 2);
	}

	public static Point getLogicalCenter() {
		if (logicalCenter == null) {
			logicalCenter = new Point();
			logicalCenter.set(backgroundBitmapWidth / 2, backgroundBitmapHeight / 2);
		}
		// The same cached Point is returned every time, so a caller that mutates it shifts every
		// later conversion; the display and intrinsic centers behave the same way.
		return logicalCenter;
	}

	public static int getLogicalHeight() {
		return backgroundBitmapHeight;
	}

	public static int getLogicalWidth() {
		return backgroundBitmapWidth;
	}

	public static Point getDisplayCenter() {
		if (displayCenter == null) {
			displayCenter = new Point();
			displayCenter.set(displayWidth / 2, displayHeight / 2);
		}
		return displayCenter;
	}

	public static Point getIntrinsicCenter() {
		if (intrinsicCenter == null) {
			intrinsicCenter = new Point();
			intrinsicCenter.set(intrinsicImageWidth / 2, intrinsicImageHeight / 2);
		}
		return intrinsicCenter;
	}

	public static Float getScale() {
		if (scale == null) {
			// Takes the larger axis ratio so the logical space covers the whole screen. A
			// 1920x1080 display with the default 1136x640 gives max(1.690, 1.6875) = 1.690, and
			// the slight extra height spills past the top and bottom.
			scale = Math.max((float) displayWidth / (float) backgroundBitmapWidth, (float) displayHeight / (float) backgroundBitmapHeight);
		}
		return scale;
	}

	public static Float getIntrinsicScale() {
		if (intrinsicScale == null) {
			// Same cover rule, measured against the intrinsic image size instead of the background
			// bitmap.
			intrinsicScale = Math.max((float) displayWidth / (float) intrinsicImageWidth, (float) displayHeight / (float) intrinsicImageHeight);
		}
		return intrinsicScale;
	}

	public static Float getHorizontalScale() {
		if (horizontalScale == null) {
			// Per-axis ratio without the cover rule; in the example above it is 1.690 across and
			// 1.6875 down.
			horizontalScale = (float) displayWidth / (float) backgroundBitmapWidth;
		}
		return horizontalScale;
	}

	public static Float getVerticalScale() {
		if (verticalScale == null) {
			verticalScale = (float) displayHeight / (float) backgroundBitmapHeight;
		}
		return verticalScale;
	}

	/***
	 * 論理座標から表示座標に変換
	 */
	public static Point convert(Point _rawPoint) {
		Point newPoint = new Point();
		// Offset from the logical center, scaled, then re-anchored at the display center. With
		// 1920x1080 and the defaults, logical x 0 gives (0-568)*1.690+960 ≈ 0, the left screen
		// edge. The int cast truncates toward zero.
		newPoint.x = (int) ((_rawPoint.x - getLogicalCenter().x) * getScale() + getDisplayCenter().x);
		newPoint.y = (int) ((_rawPoint.y - getLogicalCenter().y) * getScale() + getDisplayCenter().y);
		return newPoint;
	}

	/***
	 * 表示座標から論理座標に変換
	 */
	public static Point revert(Point _novelPoint) {
		Point newPoint = new Point();
		// Inverse of convert(Point), dividing by the same scale; truncation in both directions
		// means a round trip can land one unit away.
		newPoint.x = (int) ((_novelPoint.x - getDisplayCenter().x) / getScale() + getLogicalCenter().x);
		newPoint.y = (int) ((_novelPoint.y - getDisplayCenter().y) / getScale() + getLogicalCenter().y);
		return newPoint;
	}

	/***
	 * 論理座標の矩形を表示座標の矩形に変換
	 */
	public static Rect convert(Rect _rawRect) {
		// Only the center goes through convert(Point), while width and height use
		// getIntrinsicScale. Halves come from integer division, so a scaled width of 101 gives a
		// 100-wide rect.
		Point newCenter = convert(new Point((_rawRect.right + _rawRect.left) / 2, (_rawRect.bottom + _rawRect.top) / 2));
		int rawWidth = _rawRect.right - _rawRect.left;
		int rawHeight = _rawRect.bottom - _rawRect.top;
		int width = (int) (rawWidth * getIntrinsicScale());
		int height = (int) (rawHeight * getIntrinsicScale());
		Rect newRect = new Rect();
		newRect.set(newCenter.x - width / 2, newCenter.y - height / 2, newCenter.x + width / 2, newCenter.y + height / 2);
		return newRect;
	}

	/***
	 * 表示座標の矩形を論理座標の矩形に変換
	 */
	public static Rect revert(Rect _novelRect) {
		// Mirror of convert(Rect), dividing by the same two scales.
		Point newCenter = revert(new Point((_novelRect.right + _novelRect.left) / 2, (_novelRect.bottom + _novelRect.top) / 2));
		int rawWidth = _novelRect.right - _novelRect.left;
		int rawHeight = _novelRect.bottom - _novelRect.top;
		int width = (int) (rawWidth / getIntrinsicScale());
		int height = (int) (rawHeight / getIntrinsicScale());
		Rect newRect = new Rect();
		newRect.set(newCenter.x - width / 2, newCenter.y - height / 2, newCenter.x + width / 2, newCenter.y + height / 2);
		return newRect;
	}

	/**
	 * ImageViewをレイアウトに追加
	 */
	public static void addImageView(ViewGroup _layout, ImageView _view, Point _position, Point _bitmapSize) {
		// Sizing must come first because it installs fresh RelativeLayout.LayoutParams, which
		// moveImageView then casts and edits.
		_view = convertImageViewSize(_view, _bitmapSize);
		moveImageView(_view, _position, _bitmapSize);
		_layout.addView(_view);
	}

	/***
	 * ImageViewを移動
	 * 
	 * @param _rawPoint
	 *            論理座標のPoint
	 */
	public static void moveImageView(ImageView _view, Point _rawPoint, Point _bitmapSize) {
		Point newPoint = convert(_rawPoint);
		// The cast needs RelativeLayout.LayoutParams already set, as convertImageViewSize ensures;
		// any other params type throws ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _view.getLayoutParams();
		// Left and top margins set the view's top-left corner half its scaled size before the
		// converted point, centering the view on it; right and bottom margins are set to -1000.
		params.setMargins((int) (newPoint.x - ((float) _bitmapSize.x * getIntrinsicScale()) / 2), (int) (newPoint.y - ((float) _bitmapSize.y * getIntrinsicScale()) / 2), -1000, -1000);
		_view.setLayoutParams(params);
	}

	/***
	 * ImageViewのサイズを変更し返す
	 * 
	 * @param _imageView
	 *            ImageView
	 * @param _pointSize
	 *            元画像のサイズ
	 * @return _imageView リサイズ後のImageView
	 */
	public static ImageView convertImageViewSize(ImageView _imageView, Point _pointSize) {
		// Replaces any existing layout params and drops earlier margins, so moveImageView must run
		// after this, not before.
		int height = (int) (_pointSize.y * getIntrinsicScale());
		int width = (int) (_pointSize.x * getIntrinsicScale());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		_imageView.setLayoutParams(params);
		return _imageView;
	}

	/***
	 * drawableを読み込んで画像の大きさを取得
	 * 
	 * @param _drawableId
	 *            Bitmapを作成するdrawable ID
	 */
	public static Point getBitmapSize(int _drawableId) {
		// The bitmap is decoded in full just to read its size, then recycled before the size is
		// returned.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), _drawableId);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		bmp.recycle();
		return new Point(width, height);
	}
}
