package com.soldario.aiCharts.Enums;

/**
 * Alignment of an element relative to its anchor: before it, centred on it, or after it.
 */
public enum Alignment {
	/** Before the anchor (left or top). */
	Near,
	/** Centred on the anchor. */
	Center,
	/** After the anchor (right or bottom). */
	Far
}
