package com.soldario.aiCharts.Base;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;

/**
 * Label pattern over a point's values, in {@link MessageFormat} syntax: {0} is the X value, {1}
 * the first Y value, {2} the second and so on; for example "{0}: {1,number,#.#}".
 */
public final class ChartStringFormat {
	/** Significant digits kept by {@link #roundDouble(double)}. */
	private static final MathContext ROUNDING = new MathContext(10);

	/** The pattern. */
	public final String Pattern;

	private final MessageFormat m_format;

	/**
	 * @param pattern the label pattern
	 */
	public ChartStringFormat(final String pattern) {
		Pattern = pattern;
		m_format = new MessageFormat(pattern);
	}

	/**
	 * Formats the label of a point; any other attributes have no values to format.
	 *
	 * @param attributes the point
	 * @return the label
	 */
	public String toString(final ChartPointAttributes attributes) {
		Object[] arguments = new Object[0];

		if (attributes instanceof ChartPoint) {
			final ChartPoint point = (ChartPoint) attributes;
			final double[] values = point.getY();

			arguments = new Object[values.length + 1];
			arguments[0] = point.getX();
			for (int i = 0; i < values.length; i++) {
				arguments[i + 1] = values[i];
			}
		}

		return m_format.format(arguments);
	}

	/**
	 * Rounds away the noise of binary fractions, keeping 10 significant digits: 0.1 + 0.2 gives 0.3.
	 *
	 * @param value the value
	 * @return the rounded value
	 */
	public static double roundDouble(final double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}

		return new BigDecimal(value).round(ROUNDING).doubleValue();
	}
}
