package com.soldario.aiCharts.Base;

/**
 * Told about changes of the chart's content.
 */
public interface INotificationListener {
	/**
	 * The chart has changed.
	 *
	 * @param flags what has changed: 16 series, 32 points, 64 areas, 512 annotations
	 */
	void onNotify(int flags);
}
