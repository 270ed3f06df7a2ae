package com.soldario.aiCharts.Base;

/**
 * Told when the chart needs to be drawn again.
 */
public interface IInvalidateListener {
	/** The chart has changed and must be redrawn. */
	void onInvalidate();
}
