package com.soldario.aiCharts.Base;

/**
 * Base of the chart elements that are read from XML: areas, axes and point attributes.
 */
public abstract class ChartElement extends XmlInflater {
}
