/*
 * Draws each point of a series as a rectangle between a base value and its top, turned into pixels
 * by the render arguments, and leaves the rectangle as a hit-test region for that point. Stacked
 * subtypes take base and top from the running stack sums; the helper is begun before the loop and
 * finished after it.
 */
package com.soldario.aiCharts.Types;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

/**
 * Columns: each point a column from the Y axis' origin to its value, series side by side.
 */
public class ChartColumnType extends ChartType {
	private final RenderHelper m_helper = new RenderHelper();

	/** Creates the type; use {@link ChartTypes#get(Class)} for its shared instance. */
	public ChartColumnType() {
		m_flags = FLAG_SIDE_BY_SIDE | FLAG_ORIGIN_DEPENDENT;
	}

	@Override
	public void draw(final ChartRenderArgs args) {
		final int yIndex = args.Series.getPointDeclaration().YValueIndex;
		final double origin = args.ActualYAxis.getOrigin();
		final DoubleRange offset = args.getSideBySideOffset();
		final PointF bottomLeft = new PointF();
		final PointF topRight = new PointF();

		m_helper.begin(args);
		for (final ChartPoint point : args.Series.getPointsCache()) {
			// Stacked example: origin 0, an earlier series in the same stack has 3 at this X, this
			// point is 5, so bottom is 3 and top is 8.
			final double bottom = isStacked() ? args.getStackedValue(point, yIndex, false) : origin;
			final double top = isStacked() ? args.getStackedValue(point, yIndex, true) : point.getY(yIndex);

			args.getPoint(point.getX() + offset.Minimum, bottom, bottomLeft);
			args.getPoint(point.getX() + offset.Maximum, top, topRight);

			// Pixel Y grows downward, and values below the origin or an inverted axis swap the
			// corners, so min and max order them.
			final RectF column = new RectF(Math.min(bottomLeft.x, topRight.x), Math.min(bottomLeft.y, topRight.y),
					Math.max(bottomLeft.x, topRight.x), Math.max(bottomLeft.y, topRight.y));
			m_helper.drawRect(column, point);

			final Rect pixels = new Rect();
			// Rounding outward gives whole pixels that cover fractional column edges.
			column.roundOut(pixels);
			args.addRegion(new Region(pixels), point);
		}
		m_helper.finish();
	}
}
