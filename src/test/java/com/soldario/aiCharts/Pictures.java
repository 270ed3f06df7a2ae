package com.soldario.aiCharts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;

/** Draws views into bitmaps and reads their pixels. */
public final class Pictures {
	private Pictures() {
	}

	/** Lays the view out at the size and draws it. */
	public static Bitmap draw(final View view, final int width, final int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Adds a series of a colour to the view, its values at X = 1, 2, 3 and so on. */
	public static ChartSeries addSeries(final ChartView view, final String name, final int color, final double... values) {
		final ChartSeries series = new ChartSeries(name);
		series.setBackColor(color);
		for (int i = 0; i < values.length; i++) {
			series.getPoints().addXY(i + 1, values[i]);
		}
		view.getSeries().add(series);
		return series;
	}

	/** Pixel of a value of a series. */
	public static PointF pixel(final ChartSeries series, final double x, final double y) {
		final PointF point = new PointF();
		ChartTransform.create(series).getPoint(x, y, point);
		return point;
	}

	/** Counts the pixels of a colour. */
	public static int count(final Bitmap bitmap, final int color) {
		return count(bitmap, color, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/** Counts the pixels of a colour in a rectangle. */
	public static int count(final Bitmap bitmap, final int color, final int left, final int top, final int right, final int bottom) {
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

	/** Counts the pixels of any other colour in a rectangle. */
	public static int countOther(final Bitmap bitmap, final int color, final int left, final int top, final int right, final int bottom) {
		return (Math.min(right, bitmap.getWidth()) - Math.max(0, left)) * (Math.min(bottom, bitmap.getHeight()) - Math.max(0, top))
				- count(bitmap, color, left, top, right, bottom);
	}

	/** Counts the grey pixels, neither black nor white, in a rectangle. */
	public static int countGray(final Bitmap bitmap, final int left, final int top, final int right, final int bottom) {
		int count = 0;
		for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
			for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
				final int pixel = bitmap.getPixel(x, y);
				final int red = (pixel >> 16) & 0xFF;
				if (red == (pixel & 0xFF) && red == ((pixel >> 8) & 0xFF) && red > 0x10 && red < 0xF0) {
					count++;
				}
			}
		}
		return count;
	}
}
