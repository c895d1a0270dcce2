package com.branolor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SizeConverterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A display of 2000 x 1000 over a logical screen of 1000 x 400: scale 2.5; images of 400 x 250: scale 5. */
	@Before
	public void setSizes() {
		for (String cached : new String[]{"logicalCenter", "displayCenter", "intrinsicCenter", "scale",
				"intrinsicScale", "horizontalScale", "verticalScale"}) {
			ReflectionHelpers.setStaticField(SizeConverter.class, cached, null);
		}
		SizeConverter.setDisplayWidth(2000);
		SizeConverter.setDisplayHeight(1000);
		SizeConverter.setBackgroundBitmapWidth(1000);
		SizeConverter.setBackgroundBitmapHeight(400);
		SizeConverter.setIntrinsicImageWidth(400);
		SizeConverter.setIntrinsicImageHeight(250);
		SizeConverter.setContext(context);
	}

	@Test
	public void convertsPointsAndRectanglesBothWays() {
		assertEquals(new Point(1250, 750), SizeConverter.convert(new Point(600, 300)));
		Point back = SizeConverter.revert(SizeConverter.convert(new Point(601, 299)));
		assertTrue(back.toString(), Math.abs(back.x - 601) <= 1 && Math.abs(back.y - 299) <= 1);

		assertEquals(new Rect(1000, 250, 1500, 750), SizeConverter.convert(new Rect(550, 150, 650, 250)));
		assertEquals(new Rect(550, 150, 650, 250), SizeConverter.revert(new Rect(1000, 250, 1500, 750)));
	}

	@Test
	public void placesImageViewsAtConvertedPoints() {
		RelativeLayout layout = new RelativeLayout(context);
		ImageView view = new ImageView(context);
		SizeConverter.addImageView(layout, view, new Point(600, 300), new Point(20, 10));
		assertSame(view, layout.getChildAt(0));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(100, params.width);
		assertEquals(50, params.height);
		assertEquals(1200, params.leftMargin);
		assertEquals(725, params.topMargin);

		SizeConverter.moveImageView(view, new Point(500, 200), new Point(20, 10));
		params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(950, params.leftMargin);
		assertEquals(475, params.topMargin);
	}

	@Test
	public void measuresBitmapsAndShowsSizes() {
		assertEquals(new Point(240, 96), SizeConverter.getBitmapSize(R.drawable.cancel));
		SizeConverter.showToast(context);
		assertEquals(6, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("DisplayWidth = 2000 DisplayHeight 1000"));
	}
}
