package com.soldario.aiCharts.Base;

/**
 * Declares how the values of a point are used.
 */
public final class ChartPointDeclaration {
	/** What a value of a point stands for. */
	public enum Usage {
		/** The Y value. */
		YValue
	}

	/** One Y value, at index 0. */
	public static final ChartPointDeclaration DEFAULT = new ChartPointDeclaration(0);

	/** Index of the Y value among the point's values. */
	public final int YValueIndex;

	private ChartPointDeclaration(final int yValueIndex) {
		YValueIndex = yValueIndex;
	}
}
