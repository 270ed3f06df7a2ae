/*
 * Holds the three float coordinates of a point in 3D space.
 */
package com.soldario.aiCharts.Base;

final class Vector3 {
	/**
	 * 3D coordinates.
	 */
	public float x = 0, y = 0, z = 0;
}
