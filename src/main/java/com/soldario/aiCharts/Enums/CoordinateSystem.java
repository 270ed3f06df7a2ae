package com.soldario.aiCharts.Enums;

/**
 * Coordinate system that a chart type places its points in.
 */
public enum CoordinateSystem {
	/** No axes: the type places its points itself. */
	None,
	/** X and Y axes at right angles. */
	Cartesian,
	/** X as the angle and Y as the radius of a circle. */
	Polar
}
