package com.soldario.aiCharts.Drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;

/**
 * Small but important helper class - render pointed series to provided canvas.
 * 
 */
public class ChartSeriesDrawable extends Drawable {
	private ChartSeries m_series = null;

	/**
	 * Initializes a new instance of the class.
	 * 
	 * @param series            The series to be rendered
	 */
	public ChartSeriesDrawable(final ChartSeries series) {
		m_series = series;
	}
    
	/**
	 * Draw the drawing for bound series at provided canvas.
	 * 
	 * @param canvas            The canvas for drawing
	 */
	@Override
	public void draw(final Canvas canvas) {
		// Render arguments are rebuilt on each draw from the current bounds, so bounds changes
		// take effect immediately.
		final ChartRenderArgs args = ChartRenderArgs.create(canvas, m_series, this.getBounds());
		// Markers are drawn after the series data so they appear on top.
		m_series.getType().draw(args); // guide / series data
		m_series.getType().drawMarkers(args); // markers
	}

	/**
	 * Gets the opacity.
	 * 
	 * @return {@link PixelFormat#TRANSLUCENT}
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Ignored: alpha set on this drawable never changes the output.
	 */
	@Override
	public void setAlpha(final int alpha) {
		// Not supported
	}

	/**
	 * Ignored: a colour filter set on this drawable never changes the output.
	 */
	@Override
	public void setColorFilter(final ColorFilter cf) {
		// Not supported
	}
}
