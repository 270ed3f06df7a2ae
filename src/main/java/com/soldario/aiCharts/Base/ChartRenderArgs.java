package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * What a chart type draws a series with: the series, its area, chart and axes, the bounds to draw
 * in, the canvas and the chart's graph.
 */
public final class ChartRenderArgs {
	/** The canvas to draw on. */
	public final android.graphics.Canvas Canvas;
	/** The series to draw. */
	public final ChartSeries Series;
	/** The area of the series. */
	public final ChartArea Area;
	/** The chart of the series. */
	public final ChartEngine Chart;
	/** The graph of the chart, attached to the canvas. */
	public final ChartGraph Graph;
	/** The axis of the X values, after rotation. */
	public final ChartAxis ActualXAxis;
	/** The axis of the Y values, after rotation. */
	public final ChartAxis ActualYAxis;
	/** The depth axis. */
	public final ChartAxis ActualZAxis;
	/** The bounds to draw in. */
	public final Rect Bounds;
	/** True when the series is drawn in 3D. */
	public final boolean is3d;
	/** Depth where the series' slice begins. */
	public float Front;
	/** Depth where the series' slice ends. */
	public float Back;

	private final ChartTransform m_transform;

	private ChartRenderArgs(final android.graphics.Canvas canvas, final ChartSeries series, final Rect bounds) {
		Canvas = canvas;
		Series = series;
		Area = series.getChartArea();
		Chart = series.getChart();
		Bounds = bounds;

		final ChartGraph graph = Chart == null ? null : Chart.getGraph();
		Graph = (graph != null && graph.getCanvas() == canvas) ? graph : new ChartGraph(canvas);

		if (Area != null) {
			// the axes must have their ranges before values are turned into pixels
			Area.ensureRefresh();
		}

		ActualXAxis = series.getActualXAxis();
		ActualYAxis = series.getActualYAxis();
		ActualZAxis = series.getActualZAxis();
		is3d = Area != null && Area.getView3D().getMode() != View3D.MODE_NONE && series.getType().isSupport3D();

		if (is3d) {
			final DoubleRange depth = series.getZRange();
			Front = (float) depth.Minimum;
			Back = (float) depth.Maximum;
		}

		m_transform = ChartTransform.create(Area == null ? series.getType().getRequiredCoordinateSystem()
				: Area.getCoordinateSystem(), bounds, ActualXAxis, ActualYAxis);
	}

	/**
	 * Gathers what the series' type draws with.
	 *
	 * @param canvas the canvas
	 * @param series the series
	 * @param bounds the bounds to draw in
	 * @return the arguments
	 */
	public static ChartRenderArgs create(final android.graphics.Canvas canvas, final ChartSeries series, final Rect bounds) {
		return new ChartRenderArgs(canvas, series, bounds);
	}

	/** Draws the series with its type. */
	public void draw() {
		Series.getType().draw(this);
	}

	/** Draws the markers and labels of the series' points with its type. */
	public void drawMarkers() {
		Series.getType().drawMarkers(this);
	}

	/**
	 * Turns values into a pixel position.
	 *
	 * @param x     the X value
	 * @param y     the Y value
	 * @param point receives the position
	 */
	public void getPoint(final double x, final double y, final PointF point) {
		m_transform.getPoint(x, y, point);
	}

	/**
	 * Tells whether a pixel lies in the bounds, edges included.
	 */
	public boolean isVisible(final float x, final float y) {
		return x >= Bounds.left && x <= Bounds.right && y >= Bounds.top && y <= Bounds.bottom;
	}

	/**
	 * Leaves a region on the area that hit testing returns the target for, when the series' regions
	 * and the chart's hit testing are enabled.
	 *
	 * @param region the region in pixels
	 * @param target the object hit there
	 */
	public void addRegion(final Region region, final Object target) {
		if (Area != null && Chart != null && Chart.isHitTestEnabled() && Series.isRegionsEnabled()) {
			Area.Regions.put(region, target);
		}
	}

	/**
	 * Gets the stacked value of a point.
	 *
	 * @see #getStackedValue(ChartArea, ChartSeries, ChartPoint, int, boolean)
	 */
	public double getStackedValue(final ChartPoint point, final int valueIndex, final boolean includeSelf) {
		return getStackedValue(Area, Series, point, valueIndex, includeSelf);
	}

	/**
	 * Gets where a point stands in its stack: the visible series before it in the same stack (the
	 * same slot, {@link ChartArea.SideBySideItem}) lie under it. Values at or above the Y axis'
	 * origin stack upward from it, values below it downward, each sign on its own.
	 *
	 * @param area        the area of the series
	 * @param series      the series
	 * @param point       the point
	 * @param valueIndex  index of the value
	 * @param includeSelf true for the end of the point's column away from the origin, false for the
	 *                    end towards it
	 * @return the stacked value
	 */
	public static double getStackedValue(final ChartArea area, final ChartSeries series, final ChartPoint point,
			final int valueIndex, final boolean includeSelf) {
		final double origin = area == null ? 0 : series.getYAxis().getOrigin();
		final boolean upward = point.getY(valueIndex) >= origin;
		double value = includeSelf ? point.getY(valueIndex) : origin;

		if (area == null) {
			return value;
		}

		final ChartArea.SideBySideItem stack = new ChartArea.SideBySideItem(series);
		for (final ChartSeries below : area.m_visibleSeries) {
			if (below == series) {
				break;
			}

			if (!stack.equals(below)) {
				continue;
			}

			for (final ChartPoint other : below.getPointsCache()) {
				final double y = other.getY(valueIndex);
				if (other.getX() == point.getX() && (y >= origin) == upward) {
					value += y - origin;
				}
			}
		}

		return value;
	}

	/** Gets the X offset range of the series' slot among the side by side series. */
	public DoubleRange getSideBySideOffset() {
		return getSideBySideOffset(Series, Series.getType(), Area);
	}

	/**
	 * Gets the X offset range of a series' column: the side by side series and stacks share the
	 * smallest X gap of the area in equal slots, centred on the point's X, and the series'
	 * {@link ChartType#POINT_WIDTH} is the part of its slot that its column fills, centred in it.
	 *
	 * @param series the series
	 * @param type   its type
	 * @param area   its area
	 * @return the offsets from a point's X to the column's edges
	 */
	public static DoubleRange getSideBySideOffset(final ChartSeries series, final ChartType type, final ChartArea area) {
		double gap = area == null ? Double.MAX_VALUE : area.getMinXDistance();
		if (gap == Double.MAX_VALUE) {
			gap = 1;
		}

		final List<ChartArea.SideBySideItem> items = area == null || !type.isSideBySide()
				? new ArrayList<ChartArea.SideBySideItem>() : area.getSbsItems();

		int index = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(series)) {
				index = i;
				break;
			}
		}

		final double slot = gap / Math.max(1, items.size());
		final double center = -gap / 2 + (index + 0.5) * slot;
		final double width = series.getAttribute(ChartType.POINT_WIDTH) * slot;

		return new DoubleRange(center - width / 2, center + width / 2);
	}
}
