package com.soldario.aiCharts.Base;

/**
 * Class which hold default attributes values for all series of same type.
 * Values could be overwritten by {@link ChartSeries} instance.
 * 
 */
public class ChartSeriesStyle extends ChartPointAttributes {
	private ChartEngine chart;
	
	protected ChartEngine getChart() {
		return null;
	}
	
	protected void setChart(final ChartEngine chart) {
		this.chart = chart;
	}
	
	protected void onChanged(final int fieldIndex, final Object oldValue, final Object newValue) {
		// A style change repaints the whole chart, but only once a chart has been set through
		// setChart.
		if (chart != null) {
			chart.invalidate(1);
		}
		
		super.onChanged(fieldIndex, oldValue, newValue);
	}
}
