package com.soldario.aiCharts.Base;

/**
 * Item that a {@link ChartNamedCollection} finds by name.
 */
public interface INamedChartItem {
	/** Gets the name, unique in its collection. */
	String getName();

	/** Sets the name, unique in its collection. */
	void setName(String name);
}
