package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Points of a series. Each change reaches the series, which keeps its points sorted by X; between
 * {@link #beginUpdate()} and {@link #endUpdate()} the series is told once, at the end.
 */
public final class ChartPointCollection implements Iterable<ChartPoint> {
	/** The points in the order they were added. */
	final ArrayList<ChartPoint> m_points = new ArrayList<ChartPoint>();

	private final ChartSeries m_series;

	/** Depth of nested {@link #beginUpdate()} calls. */
	private int m_updating = 0;

	/**
	 * @param series the series that owns the points
	 */
	public ChartPointCollection(final ChartSeries series) {
		m_series = series;
	}

	/**
	 * Adds a point.
	 *
	 * @param point the point
	 */
	public void add(final ChartPoint point) {
		point.setSeries(m_series);
		point.setChart(m_series.getChart());
		m_points.add(point);

		if (m_updating == 0) {
			m_series.onPointsChanged(point, null);
		}
	}

	/**
	 * Adds a point made of its values.
	 *
	 * @param x       the X value
	 * @param yValues the Y values
	 * @return the new point
	 */
	public ChartPoint addXY(final double x, final double... yValues) {
		final ChartPoint point = new ChartPoint(x, yValues);
		add(point);
		return point;
	}

	/**
	 * Removes a point.
	 *
	 * @param point the point
	 * @return true if the point was here
	 */
	public boolean remove(final ChartPoint point) {
		if (!m_points.remove(point)) {
			return false;
		}

		point.setChart(null);
		point.setSeries(null);

		if (m_updating == 0) {
			m_series.onPointsChanged(null, point);
		}

		return true;
	}

	/** Removes all points. */
	public void clear() {
		for (final ChartPoint point : m_points) {
			point.setChart(null);
			point.setSeries(null);
		}

		m_points.clear();

		if (m_updating == 0) {
			m_series.onPointsChanged(null, null);
		}
	}

	/** Starts a bulk change: the series is not told until the matching {@link #endUpdate()}. */
	public void beginUpdate() {
		m_updating++;
	}

	/** Ends a bulk change; the last one hands all points to the series at once. */
	public void endUpdate() {
		if (m_updating > 0 && --m_updating == 0) {
			m_series.onPointsChanged(Collections.unmodifiableList(m_points));
		}
	}

	/** Gets the point at an index, in the order added. */
	public ChartPoint get(final int index) {
		return m_points.get(index);
	}

	/** Gets the number of points. */
	public int size() {
		return m_points.size();
	}

	/** Gets the index of a point, or -1. */
	public int indexOf(final ChartPoint point) {
		return m_points.indexOf(point);
	}

	@Override
	public Iterator<ChartPoint> iterator() {
		return Collections.unmodifiableList(m_points).iterator();
	}
}
