package com.soldario.aiCharts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Draws views into bitmaps and reads their pixels. */
final class Pictures {
	private Pictures() {
	}

	/** Lays the view out at the size and draws it. */
	static Bitmap draw(final View view, final int width, final int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Counts the pixels of a colour. */
	static int count(final Bitmap bitmap, final int color) {
		return count(bitmap, color, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/** Counts the pixels of a colour in a rectangle. */
	static int count(final Bitmap bitmap, final int color, final int left, final int top, final int right, final int bottom) {
		int count = 0;
		for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
			for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}
}
