/*
 * Renders a white "H" with native graphics into a bitmap, once with a 12-pixel black outline and
 * once without. It counts the pure black and pure white pixels to show that the outline appears
 * only when enabled and never covers any of the fill.
 */
package com.welbelor.qubetown.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeTextViewTest {
	/** Counts the pixels of a white "H" drawn with and without a black outline. */
	static int[] blackAndWhite(boolean stroke) {
		StrokeTextView view = new StrokeTextView(RuntimeEnvironment.getApplication());
		view.setTextSize(100);
		view.setTextColor(Color.WHITE);
		view.setText("H");
		view.EnableStroke(stroke, 12, Color.BLACK);
		// Measure and layout must run before getWidth can size the bitmap and before getLayout
		// stops being null, which onDraw needs before it draws the outline.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		int[] counts = new int[2];
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				// Only exact matches count, so antialiased grey edge pixels fall into neither
				// count.
				counts[0] += pixel == Color.BLACK ? 1 : 0;
				counts[1] += pixel == Color.WHITE ? 1 : 0;
			}
		}
		return counts;
	}

	@Test
	public void outlineLiesUnderTheFillAndGoesWithTheStroke() {
		int[] stroked = blackAndWhite(true);
		int[] plain = blackAndWhite(false);
		// The new bitmap is transparent, not black, so black pixels come only from the outline.
		assertTrue(stroked[0] > 0);
		assertEquals(0, plain[0]);
		// The fill, drawn over the outline, keeps all of its pixels.
		assertTrue(plain[1] > 0);
		assertEquals(plain[1], stroked[1]);
	}
}
