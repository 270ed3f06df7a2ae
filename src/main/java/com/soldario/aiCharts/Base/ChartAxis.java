package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * Axis of a chart area: its scale, line, ticks, labels, grid, strip lines and scroll bar.
 */
public final class ChartAxis extends ChartElement {
	/** Place of the axis around the series. */
	public enum Position {
		Left(true),
		Top(false),
		Right(true),
		Bottom(false),
		/** Horizontal axis across the middle of the series. */
		HorizontalCenter(false),
		/** Vertical axis down the middle of the series. */
		VerticalCenter(true);

		/** True for an axis whose values run up and down. */
		public final boolean IsVertical;

		Position(final boolean isVertical) {
			IsVertical = isVertical;
		}
	}

	/** Kind of the values on the axis. */
	public enum ValueType {
		/** Numbers. */
		Double,
		/** Dates and times, in milliseconds since 1970. */
		DateTime
	}

	/** The value type of date and time axes. */
	public static final ValueType DATE_TIME = ValueType.DateTime;

	/** Length of the ticks in pixels. */
	private static final int TICK_SIZE = 5;
	/** Space between a tick and its label in pixels. */
	private static final int LABEL_GAP = 3;

	/** Size of the axis across its direction, set by measure. */
	float dimension = 0;

	private Position m_position;
	private ValueType m_valueType = ValueType.Double;
	private final ChartAxisScale m_scale;
	private final ChartAxisFormatWrapper m_format;
	private final ChartAxisScrollBar m_scrollBar;
	private final ArrayList<ChartAxisStripLine> m_stripLines = new ArrayList<ChartAxisStripLine>();
	private ChartArea m_area = null;
	private boolean m_visible = true;
	private boolean m_gridVisible = true;
	private double m_origin = 0;
	private final Rect m_bounds = new Rect();
	private final Paint m_linePaint = new Paint();
	private final Paint m_gridPaint = new Paint();
	private final Paint m_labelPaint = new Paint();

	/**
	 * Creates an axis.
	 *
	 * @param position the place of the axis
	 */
	public ChartAxis(final Position position) {
		m_position = position;
		m_scale = new ChartAxisScale(this);
		m_format = new ChartAxisFormatWrapper(this);
		m_scrollBar = new ChartAxisScrollBar(this);

		m_linePaint.setColor(Color.LTGRAY);
		m_gridPaint.setColor(Color.argb(80, 255, 255, 255));
		m_labelPaint.setColor(Color.WHITE);
		m_labelPaint.setAntiAlias(true);
	}

	/** Gets the scale of the axis. */
	public ChartAxisScale getScale() {
		return m_scale;
	}

	/** Gets the area of the axis. */
	public ChartArea getArea() {
		return m_area;
	}

	/** Sets the area of the axis; done by the area's axis collection. */
	void setArea(final ChartArea area) {
		m_area = area;
	}

	@Override
	protected ChartEngine getChart() {
		return m_area == null ? null : m_area.getChart();
	}

	/** Gets the place of the axis. */
	public Position getPosition() {
		return m_position;
	}

	/** Sets the place of the axis. */
	public void setPosition(final Position position) {
		m_position = position;
		invalidate(ChartArea.FLAG_RELAYOUT);
	}

	/** Sets the kind of values on the axis; date-time axes get calendar intervals and date labels. */
	public void setValueType(final ValueType value) {
		m_valueType = value;
		m_scale.recalculate();
		invalidate(ChartArea.FLAG_ALL);
	}

	/** Gets the value type the scale and labels work with. */
	ValueType getValueTypeInternal() {
		return m_valueType;
	}

	/** Gets whether the axis is shown. */
	public boolean isVisible() {
		return m_visible;
	}

	/** Sets whether the axis is shown. */
	public void setVisible(final boolean value) {
		m_visible = value;
		invalidate(ChartArea.FLAG_RELAYOUT);
	}

	/** Gets whether the grid lines of the axis are shown. */
	public boolean getGridVisible() {
		return m_gridVisible;
	}

	/** Sets whether the grid lines of the axis are shown. */
	public void setGridVisible(final boolean value) {
		m_gridVisible = value;
		invalidate(0);
	}

	/** Gets the value that columns and other origin dependent types start from. */
	public double getOrigin() {
		return m_origin;
	}

	/** Sets the value that columns and other origin dependent types start from. */
	public void setOrigin(final double value) {
		m_origin = value;
		invalidate(ChartArea.FLAG_ALL);
	}

	/** Gets whether the values run from the maximum to the minimum. */
	public boolean isInverted() {
		return m_scale.isInverted();
	}

	/** Gets whether the axis counts points by index: it carries the X values of an indexed type. */
	public boolean isIndexed() {
		return isPrimaryAxis() && m_area.m_primarySeries.getType().isIndexed();
	}

	/** Gets whether the axis carries the X values of the area's first series. */
	public boolean isPrimaryAxis() {
		return m_area != null && m_area.m_primarySeries != null && m_area.m_primarySeries.getActualXAxis() == this;
	}

	/** Gets the bounds of the axis, set by the area's layout. */
	public Rect getBounds() {
		return m_bounds;
	}

	/** Sets the format of the labels; null for numbers or short dates. */
	public void setFormat(final Format format) {
		m_format.setFormat(format);
		invalidate(ChartArea.FLAG_RELAYOUT);
	}

	/** Gets the strip lines of the axis, which may be changed. */
	public List<ChartAxisStripLine> getStripLines() {
		return m_stripLines;
	}

	/** Gets the scroll bar, shown while the scale is zoomed once it is enabled. */
	public ChartAxisScrollBar getScrollBar() {
		return m_scrollBar;
	}

	/** Tells the area that the axis has changed. */
	void invalidate(final int flags) {
		if (m_area != null) {
			m_area.invalidate(flags);
		}
	}

	/** The scale is changing: the area lays the axes out again. */
	void onScaleChanging() {
		invalidate(ChartArea.FLAG_RELAYOUT);
	}

	/** The scale has changed: the labels follow its interval. */
	void onScaleChanged() {
		m_format.prepare();
	}

	// ------------------------------- Cartesian ------------------------------------

	/**
	 * Measures the room the axis needs across its direction and keeps it in {@link #dimension}.
	 *
	 * @return the room in pixels
	 */
	int measureCartesian(final int width, final int height) {
		float size = TICK_SIZE + LABEL_GAP;

		if (m_position.IsVertical) {
			size += getMaxLabelWidth();
		} else {
			size += getLabelHeight();
		}

		if (isScrollBarShown()) {
			size += m_scrollBar.measureThumb(m_position.IsVertical);
		}

		dimension = (float) Math.ceil(size);
		return (int) dimension;
	}

	/** Places the axis. */
	void layoutCartesian(final float left, final float top, final float right, final float bottom) {
		m_bounds.set((int) left, (int) top, (int) right, (int) bottom);

		if (isScrollBarShown()) {
			final float thumb = m_scrollBar.measureThumb(m_position.IsVertical);

			switch (m_position) {
				case Left:
				case VerticalCenter:
					m_scrollBar.layoutThumb(left, top, left + thumb, bottom, true);
					break;
				case Right:
					m_scrollBar.layoutThumb(right - thumb, top, right, bottom, true);
					break;
				case Top:
					m_scrollBar.layoutThumb(left, top, right, top + thumb, false);
					break;
				default:
					m_scrollBar.layoutThumb(left, bottom - thumb, right, bottom, false);
					break;
			}
		}
	}

	/** Draws the line, the ticks and their labels, and the scroll bar. */
	void drawCartesian(final Canvas canvas) {
		final Rect b = m_bounds;
		final float textMiddle = (m_labelPaint.ascent() + m_labelPaint.descent()) / 2;

		// the line lies on the side of the series
		switch (m_position) {
			case Left:
			case VerticalCenter:
				canvas.drawLine(b.right, b.top, b.right, b.bottom, m_linePaint);
				break;
			case Right:
				canvas.drawLine(b.left, b.top, b.left, b.bottom, m_linePaint);
				break;
			case Top:
				canvas.drawLine(b.left, b.bottom, b.right, b.bottom, m_linePaint);
				break;
			default:
				canvas.drawLine(b.left, b.top, b.right, b.top, m_linePaint);
				break;
		}

		for (final double value : getTicks()) {
			final float at = toPixel(value, b);
			final String label = m_format.format(value);

			switch (m_position) {
				case Left:
				case VerticalCenter:
					canvas.drawLine(b.right - TICK_SIZE, at, b.right, at, m_linePaint);
					m_labelPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(label, b.right - TICK_SIZE - LABEL_GAP, at - textMiddle, m_labelPaint);
					break;
				case Right:
					canvas.drawLine(b.left, at, b.left + TICK_SIZE, at, m_linePaint);
					m_labelPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(label, b.left + TICK_SIZE + LABEL_GAP, at - textMiddle, m_labelPaint);
					break;
				case Top:
					canvas.drawLine(at, b.bottom - TICK_SIZE, at, b.bottom, m_linePaint);
					m_labelPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(label, at, b.bottom - TICK_SIZE - LABEL_GAP - m_labelPaint.descent(), m_labelPaint);
					break;
				default:
					canvas.drawLine(at, b.top, at, b.top + TICK_SIZE, m_linePaint);
					m_labelPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(label, at, b.top + TICK_SIZE + LABEL_GAP - m_labelPaint.ascent(), m_labelPaint);
					break;
			}
		}

		if (isScrollBarShown()) {
			m_scrollBar.draw(canvas);
		}
	}

	/** Draws the grid lines across the series bounds. */
	void drawCartesianGrid(final Canvas canvas, final Rect bounds) {
		for (final double value : getTicks()) {
			final float at = toPixel(value, bounds);

			if (m_position.IsVertical) {
				canvas.drawLine(bounds.left, at, bounds.right, at, m_gridPaint);
			} else {
				canvas.drawLine(at, bounds.top, at, bounds.bottom, m_gridPaint);
			}
		}
	}

	/** Draws the strip lines over the series bounds. */
	void drawStriplines(final Canvas canvas, final Rect bounds) {
		for (final ChartAxisStripLine stripLine : m_stripLines) {
			stripLine.draw(canvas, bounds, this);
		}
	}

	// ------------------------------- Polar ------------------------------------

	/**
	 * Measures the circular axis: its labels lie around the circle.
	 *
	 * @return the radius left for the series
	 */
	float measurePolar(final int width, final int height) {
		dimension = TICK_SIZE + LABEL_GAP + Math.max(getMaxLabelWidth(), getLabelHeight());

		return Math.max(0, Math.min(width, height) / 2f - dimension);
	}

	/** Places the circular axis in the square of the series. */
	void layoutPolar(final float left, final float top, final float right, final float bottom) {
		m_bounds.set((int) left, (int) top, (int) right, (int) bottom);
	}

	/** Draws the circle, its ticks and their labels. */
	void drawPolar(final Canvas canvas) {
		final float cx = m_bounds.exactCenterX();
		final float cy = m_bounds.exactCenterY();
		final float radius = 0.5f * Math.min(m_bounds.width(), m_bounds.height());
		final float labelRadius = radius + TICK_SIZE + LABEL_GAP + 0.5f * getMaxLabelWidth();

		m_linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radius, m_linePaint);

		m_labelPaint.setTextAlign(Paint.Align.CENTER);
		for (final double value : getTicks()) {
			// the last tick of a full circle meets the first one
			if (m_scale.valueToCoefficient(value) >= 1) {
				continue;
			}

			final float angle = ChartTransform.PolarTransform.toAngle(m_scale, value);
			final float cos = (float) Math.cos(angle);
			final float sin = (float) Math.sin(angle);

			canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * (radius + TICK_SIZE),
					cy + sin * (radius + TICK_SIZE), m_linePaint);
			canvas.drawText(m_format.format(value), cx + cos * labelRadius,
					cy + sin * labelRadius - (m_labelPaint.ascent() + m_labelPaint.descent()) / 2, m_labelPaint);
		}
	}

	/**
	 * Draws the polar grid: spokes for the circular axis, circles for a radius axis.
	 *
	 * @param isAngle true for the circular (X) axis
	 */
	void drawPolarGrid(final Canvas canvas, final Rect bounds, final boolean isAngle) {
		final float cx = bounds.exactCenterX();
		final float cy = bounds.exactCenterY();
		final float radius = 0.5f * Math.min(bounds.width(), bounds.height());

		m_gridPaint.setStyle(Paint.Style.STROKE);
		for (final double value : getTicks()) {
			if (isAngle) {
				final float angle = ChartTransform.PolarTransform.toAngle(m_scale, value);
				canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius,
						m_gridPaint);
			} else {
				canvas.drawCircle(cx, cy, (float) m_scale.valueToCoefficient(value) * radius, m_gridPaint);
			}
		}
	}

	// ------------------------------- Helpers ------------------------------------

	/** Values of the ticks in the visible range, the first one included. */
	private List<Double> getTicks() {
		final ArrayList<Double> ticks = new ArrayList<Double>();
		final ChartAxisScale.IntervalIterator iterator = m_scale.createIterator();

		if (m_scale.contains(iterator.current())) {
			ticks.add(iterator.current());
		}

		while (iterator.next()) {
			ticks.add(iterator.current());
		}

		return ticks;
	}

	/** Pixel position of a value along the axis within the bounds. */
	private float toPixel(final double value, final Rect bounds) {
		final double coefficient = m_scale.valueToCoefficient(value);

		if (m_position.IsVertical) {
			return (float) (bounds.bottom - coefficient * bounds.height());
		}

		return (float) (bounds.left + coefficient * bounds.width());
	}

	private float getMaxLabelWidth() {
		float width = 0;

		for (final double value : getTicks()) {
			width = Math.max(width, m_labelPaint.measureText(m_format.format(value)));
		}

		return width;
	}

	private float getLabelHeight() {
		return m_labelPaint.descent() - m_labelPaint.ascent();
	}

	private boolean isScrollBarShown() {
		return m_scrollBar.isEnabled() && m_scrollBar.getThumb() != null && !Double.isNaN(m_scale.getZoomSize());
	}

	// ------------------------------- Xmlns/Inflatable ------------------------------------

	@Override
	protected void inflateAttributes(final Resources res, final String name, final int index, final AttributeSet attrs) {
		final String value = attrs.getAttributeValue(index);

		if ("visible".equalsIgnoreCase(name)) {
			setVisible(Boolean.parseBoolean(value));
		} else if ("grid".equalsIgnoreCase(name)) {
			setGridVisible(Boolean.parseBoolean(value));
		} else if ("position".equalsIgnoreCase(name)) {
			setPosition(Position.valueOf(value));
		} else if ("valuetype".equalsIgnoreCase(name)) {
			setValueType(ValueType.valueOf(value));
		} else if ("origin".equalsIgnoreCase(name)) {
			setOrigin(Double.parseDouble(value));
		} else if ("minimum".equalsIgnoreCase(name)) {
			m_scale.setMinimum(Double.valueOf(value));
		} else if ("maximum".equalsIgnoreCase(name)) {
			m_scale.setMaximum(Double.valueOf(value));
		} else if ("interval".equalsIgnoreCase(name)) {
			m_scale.setInterval(Double.valueOf(value));
		} else if ("inverted".equalsIgnoreCase(name)) {
			m_scale.setInverted(Boolean.parseBoolean(value));
		}
	}
}
