package com.soldario.aiCharts.Base;

import android.graphics.Color;

/**
 * Colours that series and points without a colour of their own take by their index.
 */
public class ChartPalette {
	/** Colours of the rainbow, from red to violet. */
	public static final ChartPalette Rainbow = new ChartPalette(Color.rgb(230, 40, 40), Color.rgb(255, 140, 0),
			Color.rgb(250, 210, 0), Color.rgb(60, 180, 60), Color.rgb(0, 170, 200), Color.rgb(40, 80, 220),
			Color.rgb(150, 60, 200));

	private final int[] m_colors;

	/**
	 * @param colors the colours, taken in turn
	 */
	public ChartPalette(final int... colors) {
		m_colors = colors.clone();
	}

	/**
	 * Gets the colour for an index; past the last colour the palette starts again.
	 *
	 * @param index the index of the series or point
	 * @return the colour
	 */
	public int getColor(final int index) {
		final int length = m_colors.length;
		return m_colors[((index % length) + length) % length];
	}
}
