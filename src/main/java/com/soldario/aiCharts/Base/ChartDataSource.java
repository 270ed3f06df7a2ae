package com.soldario.aiCharts.Base;

/**
 * Marks a chart part that supplies data to the chart: series and legends.
 */
public interface ChartDataSource {
}
