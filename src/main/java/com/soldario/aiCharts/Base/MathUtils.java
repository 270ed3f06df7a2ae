package com.soldario.aiCharts.Base;

/**
 * Some useful math functions.
 */
public final class MathUtils {

	public final static double PIOver2 = Math.PI / 2.0;
	public final static double PIOver4 = Math.PI / 4.0;
	/**
	 * Equals 3π/2.
	 */
	public final static double PIAndHalf = 4.71238898038469;
	public final static double TwoPI = Math.PI * 2.0;

	/**
	 * Rounds a number up to a multiple of the factor.
	 */
	public static double cellingTo(double dVal, double dFactor) {
		// For example, cellingTo(7, 5) gives 10. A zero factor gives NaN.
		return dFactor * Math.ceil(dVal / dFactor);
	}

	/**
	 * Rounds a number down to a multiple of the factor.
	 */
	public static double floorTo(double dVal, double dFactor) {
		return dFactor * Math.floor(dVal / dFactor);
	}

	/**
	 * Rounds a number to the signification digits.
	 */
	public static double round(double dVal, int digits) {
		// The step is 10^floor(log10(dVal) - digits), so 12345 with 2 gives a step of 100 and a
		// result of 12300. Only a positive dVal yields a number.
		return floorTo(dVal, Math.pow(10., Math.floor(Math.log10(dVal) - digits)));
	}

	/**
	 * Removes floating cuts. Rounds number to the 10^n.
	 */
	public static double coerce(double dVal, double interval) {
		if (dVal == 0) { return 0.0; }

		// The scale is 10^(|ceil(log10|interval|)| + 1). For example, interval 0.05 gives 100, so
		// 0.1234 becomes 0.12.
		double d = Math.pow(10, Math.abs(Math.ceil(Math.log10(Math.abs(interval)))) + 1);

		return Math.round(dVal * d) / d;
	}

	/**
	 * Adjust value by the range.
	 * @param value The value to clamp.
	 * @param min The lower bound.
	 * @param max The upper bound.
	 */
	public static int clamp(int value, int min, int max) {
		if (value < min) { return min; }
		if (value > max) { return max; }

		return value;
	}

	/**
	 * Adjust value by the range.
	 * @param value The value to clamp.
	 * @param min The lower bound.
	 * @param max The upper bound.
	 */
	public static double clamp(double value, double min, double max) {
		if (value < min) { return min; }
		if (value > max) { return max; }

		return value;
	}

	/**
	 * Determines real solutions for a quadratic equation.
	 */
	public static int solveQuadratic(final double a, double b, double c, double[] result) {
		// Returns how many roots were written, and result needs at least two slots. A linear
		// equation writes its root to both slots and returns 1. When a and b are both zero, it
		// returns 0.
		if (a == 0) {
			if (b != 0) {
				result[0] = result[1] = -c / b;

				return 1;
			}
		} else {
			double D = b * b - 4 * a * c;

			// A double root (D == 0) still returns 2, with equal values.
			if (D >= 0) {
				D = Math.sqrt(D);

				result[0] = (-b - D) / (2 * a);
				result[1] = (-b + D) / (2 * a);

				return 2;
			}
		}
		return 0;
	}

	/** Compares two boxed double values for equality. */
	public static boolean equals(Double x, double y) {
		// A null box never equals a value.
		return x != null && x.doubleValue() == y;
	}
}
