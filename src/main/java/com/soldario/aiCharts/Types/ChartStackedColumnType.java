package com.soldario.aiCharts.Types;

/**
 * Stacked columns: the series of one stack group stand on each other, stack groups side by side.
 */
public class ChartStackedColumnType extends ChartColumnType {
	/** Creates the type; use {@link ChartTypes#get(Class)} for its shared instance. */
	public ChartStackedColumnType() {
		m_flags |= FLAG_STACKED;
	}
}
