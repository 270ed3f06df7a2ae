package com.soldario.aiCharts.Base;

/**
 * Specifies a range of values.
 */
public final class DoubleRange {

	/**
	 * These public fields can be written directly, which bypasses the ordering that set() applies.
	 */
	public double Minimum;
	public double Maximum;

	/**
	 * Creates a range.
	 * @param min Minimum value.
	 * @param max Maximum value.
	 */
	public DoubleRange(final double min, final double max) {
		set(min, max);
	}

	/**
	 * Base constructor.
	 */
	DoubleRange() {
		// A range made here is undefined (NaN bounds) until set() is called.
		reset();
	}

	/**
	 * Indicates that range has both maximum and minimum values assigned.
	 */
	final boolean isDefined() {
		if (Double.isNaN(Minimum) || Double.isNaN(Maximum)) { return false; }

		return true;
	}

	/**
	 * Resets a state of the range to Invalid.
	 */
	final void reset() {
		Minimum = Double.NaN;
		Maximum = Double.NaN;
	}

	/**
	 * Set's a bounds of the range.
	 * @param min Minimum range value.
	 * @param max Maximum range value.
	 */
	public final void set(double min, double max) {
		// The arguments are ordered, so set(5, 2) stores 2..5.
		if (min < max) {
			Minimum = min;
			Maximum = max;
		} else {
			Minimum = max;
			Maximum = min;
		}
	}

	/**
	 * Determine middle of the range.
	 */
	public final double center() {
		return 0.5 * (Maximum + Minimum);
	}

	/**
	 * Length of the range.
	 */
	public final double getDelta() {
		return Maximum - Minimum;
	}

	/**
	 * Make a union of current range and input limits.
	 * @param min Minimum value.
	 * @param max Maximum value.
	 */
	public final DoubleRange union(double min, double max) {
		// Returns a new range and leaves this one unchanged. Comparisons with NaN are false, so an
		// undefined range keeps its NaN bounds in the result.
		return new DoubleRange((min < Minimum) ? min : Minimum, (max > Maximum) ? max : Maximum);
	}

	/**
	 * Make a union of current range and input limits.
	 * @param value Point to add.
	 */
	public final DoubleRange union(double value) {
		return new DoubleRange((value < Minimum) ? value : Minimum, (value > Maximum) ? value : Maximum);
	}

	/**
	 * Union of two ranges. Calculates common coverage of two ranges.
	 */
	public final DoubleRange union(DoubleRange other) {
		return union(other.Minimum, other.Maximum);
	}

	/**
	 * Union of two ranges. Calculates common coverage of two ranges.
	 */
	public static DoubleRange union(DoubleRange range1, DoubleRange range2) {
		// A null on either side returns the other range itself.
		if (range1 == null) { return range2; }
		if (range2 == null) { return range1; }

		return range1.union(range2);
	}

	/**
	 * Computes the interpolated diff value in coordinates of the range.
	 */
	public final double interpolate(double df) {
		// df 0 maps to Minimum and 1 maps to Maximum. For example, 10..20 with 0.25 gives 12.5.
		return Minimum + df * (Maximum - Minimum);
	}

	/**
	 * Computes the extrapolated value from relative value. Opposite of {@link #interpolate}.
	 */
	public final double extrapolate(double df) {
		// The inverse of interpolate: 12.5 in 10..20 gives 0.25. A zero-length range divides by
		// zero.
		return (df - Minimum) / (Maximum - Minimum);
	}

}
