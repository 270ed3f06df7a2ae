package com.soldario.aiCharts.Base;

import android.graphics.Point;

/**
 * Layout of the chart: its parts measure themselves before they are placed.
 */
public interface ILayout {
	/** An element placed by the chart layout. */
	interface IElement {
		/**
		 * Measures the element.
		 *
		 * @param size the available size; receives the measured size
		 */
		void measure(Point size);
	}
}
