package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.aiCharts.Types.ChartStackedColumnType;
import com.soldario.aiCharts.Types.ChartTypes;

import java.util.List;

/**
 * <p>Type of the chart. Provides rendering and computing of the chart range.
 */
public abstract class ChartType {

	/**
	 * Flag means that the chart represents points as sequence of discrete values. Model elements uses only
	 * 'Y' component, axis of values. Axis of 'X' use id of the point in the collection.
	 */
	protected static int FLAG_INDEXED = 1;

	/**
	 * Flag means that the chart represents values in side by side mode. Used in Column and Bar charts to display
	 * different series horizontally without intersections with each other.
	 */
	protected static int FLAG_SIDE_BY_SIDE = 2;

	/**
	 * Flag means thet chart represents values in stacked mode. Series values are put on top of each other without
	 * intersections.
	 */
	protected static int FLAG_STACKED = 4;

	/**
	 * Flag means thet chart represents values in stacked 100% mode. Series values are put on top of each other
	 * without intersections. But 'Y' values are normalized by 'X' group to produce 100% stack.
	 */
	protected static int FLAG_STACKED_100 = 8;

	/**
	 * Flag means that chart can be rotated. Charts like Line and Area can't be rotated due to N to 1 point to value
	 * projection.
	 */
	protected static int FLAG_ROTATED = 16;

	/**
	 * Flag means that chart renders on 3D canvas.
	 */
	protected static int FLAG_SUPPORT_3D = 0x0040;

	/**
	 * Flag means that chart rely on Origin value to compute value range.
	 */
	protected static int FLAG_ORIGIN_DEPENDENT = 0x0080;

	/**
	 * Flag means that chart series don't use color of the series to draw. Chart points have unique colors.
	 */
	protected static int FLAG_COLOR_PER_POINT = 0x1000;

	/**
	 * Flag means that chart series are rendered according Z index. No side by side. So all series share same range.
	 */
	protected static int FLAG_Z_AXIS = 0x2000;

	/**
	 * Flags that used for compatibility checking.
	 */
	private static int compatibilityFlags = FLAG_INDEXED | FLAG_ROTATED | FLAG_STACKED_100;

	/**
	 * Returns assigned group name to the series. It's used in stacked types, by default return empty string. Series
	 * in the same group are drawed as one set. So they can share one axis and one range.
	 */
	protected static final ChartCustomAttribute<String> INTERNAL_STACK_GROUP = ChartCustomAttribute
	    .register("stacked-stack_group", ChartStackedColumnType.class, String.class, ""); //$NON-NLS-1$

	/**
	 * Registered under ChartStackedColumnType.class with a default of 0.8.
	 */
	public static final ChartCustomAttribute<Float> POINT_WIDTH = ChartCustomAttribute.register("point-width", //$NON-NLS-1$
	    ChartStackedColumnType.class, Float.class, 0.8f);
	/**
	 * Canvas paint object. Used to draw series icon. Care to alter only color of the paint. Don't stroke or else.....
	 */
	protected Paint m_iconPaint = new Paint();

	/**
	 * Flags of the type. Helps optimize computation and rendering.
	 */
	protected int m_flags;

	/**
	 * Base constructor.
	 */
	public ChartType() {
		// The base type carries no flags. Subclasses set the bits that describe them, and every
		// is...() query reads only this field.
		m_flags = 0;

		// Anti-aliasing smooths the edge of the solid oval drawn as the default series icon.
		m_iconPaint.setAntiAlias(true);
	}

	/**
	 * <p>True if chart is side by side.
	 */
	public boolean isSideBySide() {
		return isFlags(FLAG_SIDE_BY_SIDE);
	}

	/**
	 * <p>True if chart is stacked.
	 */
	public boolean isStacked() {
		return isFlags(FLAG_STACKED);
	}

	/**
	 * <p>True if chart is stacked 100%.
	 */
	public boolean isStacked100() {
		return isFlags(FLAG_STACKED_100);
	}

	/**
	 * <p>True if chart range depends on the Origin value.
	 */
	public boolean isOriginDependent() {
		return isFlags(FLAG_ORIGIN_DEPENDENT);
	}

	/**
	 * <p>True if chart can be rotated.
	 */
	public boolean isRotated() {
		return isFlags(FLAG_ROTATED);
	}

	/**
	 * True if series use unique color for every chart point.
	 */
	public boolean colorPerPoint() {
		return isFlags(FLAG_COLOR_PER_POINT);
	}

	/**
	 * True if chart is rendered on 3D canvas.
	 */
	public boolean isSupport3D() {
		return isFlags(FLAG_SUPPORT_3D);
	}

	/**
	 * <p>True if chart point represents only value of chart. 'X' position is defined by the point index in the
	 * collection.
	 */
	public boolean isIndexed() {
		return isFlags(FLAG_INDEXED);
	}

	/**
	 * Coordinate system required by the chart type.
	 */
	public CoordinateSystem getRequiredCoordinateSystem() {
		return CoordinateSystem.Cartesian;
	}

	/**
	 * Usages required by the chart type.
	 */
	public ChartPointDeclaration.Usage[] getRequiredUsages() {
		return new ChartPointDeclaration.Usage[] { ChartPointDeclaration.Usage.YValue };
	}

	/**
	 * True if this type is compatible with the given one.
	 * @param type Chart type to check.
	 */
	public boolean isCompatible(ChartType type) {
		return isCompatible(this, type);
	}

	/**
	 * <p>Render the chart using provided context and arguments.
	 * @param args Holds arguments used for rendering.
	 */
	public abstract void draw(ChartRenderArgs args);

	/**
	 * <p>Draws the icon that represents series of this type.
	 * @param attr Series attribute.
	 * @param iconSize Size of the icon canvas.
	 */
	protected void drawIcon(Canvas canvas, Rect iconSize, ChartPointAttributes attr) {
		// All calls share m_iconPaint, so the paint keeps the color of the last icon drawn.
		drawIconInternal(canvas, iconSize, attr, m_iconPaint, true);
	}

	/**
	 * <p>Gets marker location of the point.
	 * @param args Holds arguments used for rendering.
	 * @param point Chart point which marker must be produced.
	 * @param valueIndex Index of the value in the point. 0 is main value.
	 * @param position Location of the marker.
	 */
	protected void getMarkerPoint(ChartRenderArgs args, ChartPoint point, int valueIndex, PointF position) {
		double xVal = point.getX();
		double yVal = point.getY(valueIndex);
		// For stacked types the raw Y is replaced by args.getStackedValue, so the marker follows
		// the stacked position rather than the point's own value.
		if (isStacked()) {
			yVal = args.getStackedValue(point, valueIndex, true);
		}

		// situation when marker need offset depending on side by side shift
		if (isSideBySide()) {
			// Side-by-side series are drawn shifted along X, so the marker moves by the center of
			// the offset range. For example, an offset of -0.4..-0.2 moves it by -0.3.
			final DoubleRange shift = args.getSideBySideOffset();
			xVal += shift.center();
		}

		args.getPoint(xVal, yVal, position);
	}

	/**
	 * <p>Call marker offset and drawing of the chart point.
	 * @param args Holds arguments used for rendering.
	 */
	public void drawMarkers(ChartRenderArgs args) {
		List<ChartPoint> points = args.Series.getPointsCache();
		final int pointCount = points.size();

		final int startIndex = 0;
		// On an empty list endIndex is -1. The searches then return 0 and -1, and the loop below
		// draws nothing.
		final int endIndex = pointCount - 1;

		// compute index of visible points in range
		final double dVisibleMinX = args.ActualXAxis.getScale().getVisibleMinimum();
		final double dVisibleMaxX = args.ActualXAxis.getScale().getVisibleMaximum();

		final PointF offset = new PointF();

		// estimate the visible list to avoid checks at every point and speed rendering
		final int fromIndex = getVisibleFrom(points, dVisibleMinX, dVisibleMaxX, startIndex, endIndex);
		// The end search starts at fromIndex, so it only scans the tail of the list. Both searches
		// need points sorted by ascending X.
		final int toIndex = getVisibleTo(points, dVisibleMinX, dVisibleMaxX, fromIndex, endIndex);

		for (int i = fromIndex; i <= toIndex; i++) {
			final ChartPoint point = points.get(i);

			// Points with neither a label nor a marker drawable are skipped before any coordinate
			// work.
			if (!point.getShowLabel() && (point.getMarkerDrawable() == null)) {
				continue; // nothing to draw for this point
			}

			// Value index 0 is the point's main value.
			getMarkerPoint(args, point, 0, offset);

			// in 3D case project point to 3D coordinate
			if (args.is3d) {
				// we place all markers at the certain depth equal to middle of assigned to series Z slice.
				final float zDepth = (args.Front + args.Back) / 2.0f;
				// The projection writes back into offset, so the visibility check below tests
				// coordinates after 3D projection.
				args.Area.getView3D().project(offset.x, offset.y, zDepth, offset);
			}

			// validate that point is valid for drawing
			if (!args.isVisible(offset.x, offset.y)) {
				continue;
			}

			// Passes the point's own marker size. A null size makes the static drawMarker fall
			// back to the drawable's intrinsic size.
			drawMarker(args, point, offset, point.getMarkerSize());
		}
	}

	/**
	 * <p>Gets X range of the chart.
	 * @param series Chart series to get range for.
	 * @param range Range of the series.
	 */
	public void getXRange(ChartSeries series, DoubleRange range) {
		computeXRange(this, series, range);
	}

	/**
	 * <p>Gets Y range of the chart.
	 * @param series Chart series to get range for.
	 * @param range Range of the series.
	 */
	public void getYRange(ChartSeries series, DoubleRange range) {
		computeYRange(this, series, range, series.getPointDeclaration().YValueIndex);
	}

	/**
	 * <p>Gets Z range of the chart. Used in stacked and normal types. By default distance between points in Z axis are
	 * 1.0.
	 * @param series Chart series to get range for.
	 * @param range Range of the series.
	 */
	public void getZRange(ChartSeries series, DoubleRange range) {
		ChartArea area = series.getChartArea();
		// A series not attached to an area gets the single slice 0..1.
		if (area == null) {
			range.set(0.0, 1.0);

			return;
		}

		// Each visible series owns a unit-wide Z slice by its position. For example, the third
		// visible series (index 2) gets 2..3.
		int zIndex = area.m_visibleSeries.indexOf(series);
		range.set(zIndex, zIndex + 1);
	}

	/**
	 * True if chart has specific flags set.
	 */
	protected boolean isFlags(int flags) {
		// True only when every bit of flags is set. With a multi-bit mask, having some of the bits
		// is not enough.
		if ((m_flags & flags) == flags) {
			return true;
		}

		return false;
	}

	// ******************************************************************************************************************
	// * STATIC HELPERS *
	// ******************************************************************************************************************

	/**
	 * Draws the series icon either with the back drawable or as a solid oval.
	 */
	protected static void drawIconInternal(Canvas canvas, Rect bounds, ChartPointAttributes attr, Paint iconPaint,
	    boolean allowApply) {
		Drawable backDrawable = attr.getBackDrawable();
		// When allowApply is false, the solid oval is drawn even if the series has a back
		// drawable.
		if ((backDrawable != null) && allowApply) {
			// use custom drawable to represent series
			if (attr.isBackFilterEnabled()) {
				// MULTIPLY tints the drawable with the back color.
				backDrawable.setColorFilter(attr.getBackColor(), PorterDuff.Mode.MULTIPLY);
			}

			backDrawable.setBounds(bounds);

			backDrawable.draw(canvas);
		} else {
			// Only the paint's color is changed here. The paint keeps its other settings.
			iconPaint.setColor(attr.getBackColor());

			// render default symbol using solid color
			RectF ovalBounds = new RectF(bounds);

			canvas.drawOval(ovalBounds, iconPaint);
		}
	}

	/**
	 * <p>Draw a marker for a series.
	 * @param args Holds arguments used for rendering.
	 * @param point Chart point which marker must be produced.
	 * @param position Location of the marker.
	 */
	protected void drawMarker(ChartRenderArgs args, ChartPoint point, PointF position) {

		// The label fields stay null when the label is hidden. A null label makes the static
		// drawMarker draw only the marker drawable.
		String label = null;
		Alignment hAlign = null;
		Alignment vAlign = null;
		int labelPadding = 0;
		Drawable background = null;
		Paint paint = null;
		float labelAngle = 0;

		if (point.getShowLabel()) {
			label = point.getFormatedLabel();
			hAlign = point.getHLabelAlignment();
			vAlign = point.getVLabelAlignment();
			background = point.getLabelBackground();
			labelPadding = point.getLabelPadding();
			paint = point.getTextPaint();
			labelAngle = point.getLabelAngle();
		}

		drawMarker(args, position, label, hAlign, vAlign, background, labelPadding, paint, point.getMarkerDrawable(),
		    point.getMarkerSize(), labelAngle);
	}

	/**
	 * <p>Draw a marker for a series.
	 * @param args Holds arguments used for rendering.
	 * @param point Chart point which marker must be produced.
	 * @param position Location of the marker.
	 * @param markerSize override standard size for marker with custom.
	 */
	protected void drawMarker(ChartRenderArgs args, ChartPoint point, PointF position, Point markerSize) {

		String label = null;
		Alignment hAlign = null;
		Alignment vAlign = null;
		int labelPadding = 0;
		Drawable background = null;
		Paint paint = null;
		float labelAngle = 0;

		if (point.getShowLabel()) {
			label = point.getFormatedLabel();
			hAlign = point.getHLabelAlignment();
			vAlign = point.getVLabelAlignment();
			background = point.getLabelBackground();
			labelPadding = point.getLabelPadding();
			paint = point.getTextPaint();
			labelAngle = point.getLabelAngle();
		}

		drawMarker(args, position, label, hAlign, vAlign, background, labelPadding, paint, point.getMarkerDrawable(),
		    markerSize, labelAngle);
	}

	/**
	 * The alignments come from the caller instead of the point's own label alignment settings.
	 */
	protected void drawMarker(ChartRenderArgs args, ChartPoint point, PointF position, Alignment hAlign,
	    Alignment vAlign, Point markerSize) {

		String label = null;
		int labelPadding = 0;
		Drawable background = null;
		Paint paint = null;
		float labelAngle = 0;
		if (point.getShowLabel()) {
			label = point.getFormatedLabel();
			background = point.getLabelBackground();
			labelPadding = point.getLabelPadding();
			paint = point.getTextPaint();
			labelAngle = point.getLabelAngle();
		}

		drawMarker(args, position, label, hAlign, vAlign, background, labelPadding, paint, point.getMarkerDrawable(),
		    markerSize, labelAngle);
	}

	/**
	 * <p>Draw a marker for a series.
	 * @param args Holds arguments used for rendering.
	 * @param position Location of the marker.
	 * @param label Label text.
	 * @param hAlign Horizontal alignment.
	 * @param vAlign Vertical alignment.
	 * @param background Background of the label.
	 * @param labelPadding Padding around the label text.
	 * @param paint Text paint.
	 * @param drawable Marker drawable.
	 * @param markerSize override standard size for marker with custom.
	 * @param labelAngle Angle of the label.
	 */
	protected static void drawMarker(ChartRenderArgs args, final PointF position, final String label,
	    final Alignment hAlign, final Alignment vAlign, final Drawable background, final int labelPadding,
	    final Paint paint, final Drawable drawable, final Point markerSize, final float labelAngle) {

		// stack variables that are used locally
		final Rect labelBounds = new Rect((int) position.x, (int) position.y, (int) position.x, (int) position.y);
		// labelBounds starts as an empty rectangle at position. Negative insets grow it around
		// that center to the marker size: 16x12 at (100,50) becomes (92,44)-(108,56). Integer
		// halving drops a pixel from odd sizes, so 15 wide gives 14.
		final Canvas canvas = args.Canvas;

		if (drawable != null) {
			if (markerSize == null) {
				final int markerWidth = drawable.getIntrinsicWidth();
				final int markerHeight = drawable.getIntrinsicHeight();
				labelBounds.inset(-markerWidth / 2, -markerHeight / 2);
			} else {
				labelBounds.inset(-markerSize.x / 2, -markerSize.y / 2);
			}

			// The drawable's bounds start at the origin and the canvas is translated instead.
			// restore undoes the translation for later drawing.
			drawable.setBounds(0, 0, labelBounds.width(), labelBounds.height());

			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(labelBounds.left, labelBounds.top);

			drawable.draw(canvas);

			canvas.restore();
		}

		if (label != null) {
			Rect rcPadding = new Rect();
			PointF rotatedSize = new PointF();
			// The returned unrotated text width is passed to drawRotatedText together with the
			// requested labelAngle.
			float textWidth = ChartGraph.measureRotatedText(label, paint, labelAngle, rotatedSize);

			// convert to ints with padding
			int width = (int) FloatMath.ceil(rotatedSize.x + labelPadding * 2);
			int height = (int) FloatMath.ceil(rotatedSize.y + labelPadding * 2);

			if (background != null) {
				// The background's own padding is added first, then the size is raised to the
				// background's minimum size.
				background.getPadding(rcPadding);
				width += rcPadding.left + rcPadding.right;
				height += rcPadding.top + rcPadding.bottom;

				width = Math.max(width, background.getMinimumWidth());
				height = Math.max(height, background.getMinimumHeight());
			}

			// offset the text depending on alignment properties
			switch (hAlign) {
				// Near places the label left of the marker, ending at its left edge. Far starts it
				// at the marker's right edge.
				case Near:
					rcPadding.right = labelBounds.left;
					rcPadding.left = rcPadding.right - width;
					break;
				case Center: {
					int cx = labelBounds.centerX();
					rcPadding.left = cx - width / 2;
					rcPadding.right = cx + width / 2;
				}
					break;
				case Far:
					rcPadding.left = labelBounds.right;
					rcPadding.right = rcPadding.left + width;
					break;

				default:
					break;
			}

			switch (vAlign) {
				// Near places the label above the marker, ending at its top edge. Far starts it at
				// the marker's bottom edge.
				case Near:
					rcPadding.bottom = labelBounds.top;
					rcPadding.top = rcPadding.bottom - height;
					break;
				case Center: {
					int cy = labelBounds.centerY();
					rcPadding.top = cy - height / 2;
					rcPadding.bottom = cy + height / 2;
				}
					break;
				case Far:
					rcPadding.top = labelBounds.bottom;
					rcPadding.bottom = rcPadding.top + height;
					break;

				default:
					break;
			}

			if (background != null) {
				background.setBounds(rcPadding);
				background.draw(canvas);
			}

			// The text is drawn in the same rectangle whether or not a background was drawn.
			args.Graph.drawRotatedText(label, rcPadding, labelAngle, textWidth, paint);
		}
	}

	/**
	 * <p>Gets the registered name of this chart type.
	 * @return Name of the type.
	 */
	public String getName() {
		// The name comes from the ChartTypes registry, looked up by runtime class.
		return ChartTypes.getName(this.getClass());
	}

	/**
	 * True if if both types are compatible.
	 * @param first First chart type.
	 * @param second Second chart type to check.
	 */
	public static boolean isCompatible(ChartType first, ChartType second) {
		// A type that requires no coordinate system is never compatible, not even with itself.
		if (first.getRequiredCoordinateSystem() == CoordinateSystem.None) {
			return false;
		}

		if (first.getRequiredCoordinateSystem() != second.getRequiredCoordinateSystem()) {
			return false;
		}

		// Each of INDEXED, ROTATED and STACKED_100 must be alike in both types.
		if ((first.m_flags & compatibilityFlags) != (second.m_flags & compatibilityFlags)) {
			return false;
		}

		return true;
	}

	/**
	 * Compute X range of the data. Default behavior for the base. Override to modify result.
	 **/
	public static void computeXRange(ChartType type, ChartSeries series, DoubleRange dest) {
		final ChartPointCollection points = series.getPoints();
		final int count = points.size();

		if (type.isIndexed()) {
			// Indexed X is the point position: 5 points give 0..4, or 0..5 in polar coordinates.
			// An empty indexed series gives 0..-1, which set stores as -1..0.
			if (type.getRequiredCoordinateSystem() == CoordinateSystem.Polar) {
				dest.set(0, count);
			} else {
				dest.set(0, count - 1);
			}

		} else if (count > 0) {
			// A non-indexed empty series leaves dest unchanged. These start values let the first
			// point set both bounds.
			double dMin = Double.MAX_VALUE;
			double dMax = -Double.MAX_VALUE;

			for (int i = 0; i < count; i++) {
				double value = points.get(i).getX();

				if (value > dMax) {
					dMax = value;
				}

				if (value < dMin) {
					dMin = value;
				}
			}

			// if a series supports side by side mode we change the range of X axis, using the side by side offset
			if (type.isSideBySide()) {
				// Widens the X range by the side-by-side offset of this series.
				DoubleRange range = ChartRenderArgs.getSideBySideOffset(series, type, series.getChartArea());

				dMin += range.Minimum;
				dMax += range.Maximum;
			}

			dest.set(dMin, dMax);
		}
	}

	/**
	 * Compute Y range of the data. Default behavior for the base. Override to modify result.
	 */
	public static void computeYRange(ChartType type, ChartSeries series, DoubleRange dest, int... valueIndexes) {
		final ChartPointCollection points = series.getPoints();

		final int count = points.size();

		// With no points, dest is left unchanged.
		if (count > 0) {
			double dMin = Double.MAX_VALUE;
			double dMax = -Double.MAX_VALUE;

			if (type.isStacked()) {
				// Stacked Y bounds come from getStackedValue, which also receives the area, not
				// just this series.
				final ChartArea area = series.getChartArea();
				// special case of the stacked chart the range of the Y axis is affected by the point ranges of all series

				for (int i = 0; i < count; i++) {
					for (int j = 0; j < valueIndexes.length; j++) {
						double value = ChartRenderArgs.getStackedValue(area, series, points.get(i), valueIndexes[j], true);

						if (value > dMax) {
							dMax = value;
						}

						if (value < dMin) {
							dMin = value;
						}
					}
				}

			} else {
				for (int i = 0; i < count; i++) {
					for (int j = 0; j < valueIndexes.length; j++) {
						double value = points.get(i).getY(valueIndexes[j]);

						if (value > dMax) {
							dMax = value;
						}

						if (value < dMin) {
							dMin = value;
						}
					}
				}
			}

			if (type.isOriginDependent()) {
				// The axis origin is folded into the range. For example, values 5..9 with origin 0
				// give 0..9.
				double dValue = series.getYAxis().getOrigin();
				if (dValue > dMax) {
					dMax = dValue;
				}

				if (dValue < dMin) {
					dMin = dValue;
				}
			}

			dest.set(dMin, dMax);
		}
	}

	/**
	 * <p>Performs binary search on the sequence to find an index that corresponds to the item.
	 * @param list List to traverse.
	 * @param min Min visible value.
	 * @param max Max visible value.
	 * @param left Left index of the first slot in the list.
	 * @param right Right index of the last slot in the list.
	 * @return Index of the first visible slot.
	 */
	protected static int getVisibleFrom(List<ChartPoint> list, double min, double max, int left, int right) {
		// Requires points sorted by ascending X. Returns the index one before the first point at
		// or after min, clamped to left, so the point just outside the view is still included.
		int l = left;
		int r = right;
		int index = (r + l) >> 1;

		while (true) {
			// Fewer than three slots remain, so the search stops and steps back one from l.
			if ((r - l) <= 1) { // we reached end of the valid index. do last check round
				return Math.max(left, l - 1);
			}

			// Every point from l onward is already at or past min.
			if (list.get(l).getX() >= min) {
				return Math.max(left, l - 1);
			}

			if (list.get(r).getX() == min) {
				return Math.max(left, r - 1);
			}

			if (list.get(index).getX() == min) {
				return Math.max(left, index - 1);
			} else if (list.get(index).getX() < min) {
				l = index + 1;
			} else {
				r = index - 1;
			}

			index = (r + l) >> 1;
		}
	}

	/**
	 * <p>Performs binary search on the sequence to find an index that corresponds to the item.
	 * @param list List to traverse.
	 * @param min Min visible value.
	 * @param max Max visible value.
	 * @param left Left index of the first slot in the list.
	 * @param right Right index of the last slot in the list.
	 * @return Index of the last visible slot.
	 */
	protected static int getVisibleTo(List<ChartPoint> list, double min, double max, int left, int right) {
		// Mirrors getVisibleFrom. Returns one past the last point at or before max, clamped to
		// right.
		int l = left;
		int r = right;
		int index = (r + l) >> 1;

		while (true) {
			if ((r - l) <= 1) { // we reached end of the valid index. do last check round
				return Math.min(right, r + 1);
			}

			if (list.get(l).getX() == max) {
				return Math.min(right, l + 1);
			}

			// Every point up to r is at or before max.
			if (list.get(r).getX() <= max) {
				return Math.min(right, r + 1);
			}

			if (list.get(index).getX() == max) {
				return Math.min(right, index + 1);
			} else if (list.get(index).getX() < max) {
				l = index + 1;
			} else {
				r = index - 1;
			}

			index = (r + l) >> 1;
		}
	}

}
