package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Player (layout) on the Chart space.
 */
public final class ChartArea extends ChartElement implements INamedChartItem, ILayout.IElement {
	/** {@inheritDoc} */
	@Override
	protected ChartElement inflateBeginTag(final String name) {
		// Nested "area.xaxis" and "area.yaxis" tags inflate into the existing default axes, so
		// their attributes configure the axes created in the constructor.
		if ("area.xaxis".equalsIgnoreCase(name)) {
			return m_defaultXAxis;
		}

		if ("area.yaxis".equalsIgnoreCase(name)) {
			return m_defaultYAxis;
		}

		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected void inflateAttributes(final Resources res, final String name, final int index, final AttributeSet attrs) {
		if ("name".equalsIgnoreCase(name)){
			m_name = attrs.getAttributeValue(index);
		} else if ("grid".equalsIgnoreCase(name)) {
			// A resource id of -1 marks the attribute as absent. Without Resources the drawable
			// cannot be loaded, so the current background is kept.
			final int backId = attrs.getAttributeResourceValue(index, -1);
			if (backId != -1 && res != null) {
				m_gridBackground = res.getDrawable(backId);
			}
		} else if ("background".equalsIgnoreCase(name)) {
			final int backId = attrs.getAttributeResourceValue(index, -1);
			if (backId != -1 && res != null) {
				m_background = res.getDrawable(backId);
			}
		}
	}

	protected static final int FLAG_NONE = 0;
	protected static final int FLAG_RELAYOUT = 1;
	protected static final int FLAG_REFRESH = 2;
	/**
	 * Equals 3 (both bits). FLAG_NONE adds nothing to it.
	 */
	protected static final int FLAG_ALL = FLAG_NONE | FLAG_RELAYOUT | FLAG_REFRESH;

	/** Name of area. */
	private String m_name = null;

	/** Default (and primary) X axis. */
	private ChartAxis m_defaultXAxis = null;

	/** Default (and primary) Y axis. */
	private ChartAxis m_defaultYAxis = null;

	/** Depth axis of the series, not drawn as an axis of its own. */
	private final ChartAxis m_defaultZAxis = new ChartAxis(ChartAxis.Position.Bottom);

	/** List of axes. */
	private ChartCollection<ChartAxis> m_allAxes = null;

	/** 3D view of the area. */
	private final View3D m_view3D = new View3D(this);

	/** Background for the whole {@link ChartArea}. */
	private Drawable m_background = null;
	/** Grid background. */
	private Drawable m_gridBackground = null;

	/** Reference on the first series on the area. */
	protected ChartSeries m_primarySeries = null;
	/** Cached cache of visible series. */
	protected final ArrayList<ChartSeries> m_visibleSeries = new ArrayList<ChartSeries>();

	/**
	 * NaN means "not computed yet". refresh() resets it, and getMinXDistance() fills it lazily.
	 */
	private double m_minXDistance = Double.NaN;

	/**
	 * One side-by-side slot. A non-stacked series gets its own slot. Stacked series of the same
	 * chart type class and stack group share one slot, so a stack takes one position.
	 */
	static class SideBySideItem {
		public final ChartSeries series;
		public final Class<? extends ChartType> type;
		public final String group;

		public SideBySideItem(final ChartSeries series) {
			final ChartType type = series.getType();
			this.series = type.isStacked() ? null : series;
			this.type = type.getClass();
			this.group = series.getAttribute(ChartType.INTERNAL_STACK_GROUP);
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof SideBySideItem) {
				final SideBySideItem that = (SideBySideItem) object;

				// A non-null series means non-stacked: the match is by series identity only.
				if (this.series != null) {
					return this.series == that.series;
				}

				if (this.type != that.type) {
					return false;
				}

				// Groups of equal names match.
				return TextUtils.equals(this.group, that.group);
			}

			if (object instanceof ChartSeries) {
				final ChartSeries thatSeries = (ChartSeries) object;

				if (this.series != null) {
					return this.series == thatSeries;
				}

				if (this.type != thatSeries.getType().getClass()) {
					return false;
				}

				return TextUtils.equals(this.group, thatSeries.getAttribute(ChartType.INTERNAL_STACK_GROUP));
			}

			return false;
		}
	}

	/**
	 * Built lazily by getSbsItems(). Set back to null on every refresh().
	 */
	private ArrayList<SideBySideItem> m_sbsItems;

	/** Automatic layout handling. */
	private boolean m_autoLayout = true;
	/** Padding inside of area rectangle. */
	private final Rect m_padding = new Rect();
	/** Area bounding rectangle. */
	private final Rect m_bounds = new Rect();
	/** Chart series space. */
	private final Rect m_seriesBounds = new Rect(0, 0, 0, 0);

	/**
	 * Set while the layout is being applied, suppresses invalidation.
	 */
	private boolean m_updating = false;
	/** Chart reference. */
	private ChartEngine m_chart = null;
	/** Refresh flage. */
	private int m_flags = FLAG_ALL;

	/** List of interactive regions. */
	protected final Hashtable<Region, Object> Regions = new Hashtable<Region, Object>();

	/**
	 * Create default instance of the {@link ChartArea}.
	 */
	public ChartArea() {
		this(new ChartAxis(ChartAxis.Position.Bottom), new ChartAxis(ChartAxis.Position.Left));
	}

	/**
	 * Create named instance of the {@link ChartArea}.
	 * 
	 * @param name
	 *            the name of the area
	 */
	public ChartArea(final String name) {
		this();
		setName(name);
	}

	/**
	 * Constructor.
	 * 
	 * @param xAxis
	 * @param yAxis
	 */
	public ChartArea(final ChartAxis xAxis, final ChartAxis yAxis) {
		// The listener must be installed before the default axes are added, so they get their area
		// set too. Any axis removed from the collection is detached.
		m_allAxes = new ChartCollection<ChartAxis>(new ChartCollection.IChangeListener<ChartAxis>() {
			@Override
			public void onChanged(final ChartAxis added, final ChartAxis removed, final int index) {
				if (added != null) {
					// sync
					added.setArea(ChartArea.this);
				}

				if (removed != null) {
					// sync
					removed.setArea(null);
				}
			}
		});

		m_defaultXAxis = xAxis;
		m_defaultYAxis = yAxis;

		m_allAxes.add(m_defaultXAxis);
		m_allAxes.add(m_defaultYAxis);
		m_defaultZAxis.setArea(this);
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return m_name;
	}

	/** {@inheritDoc} */
	@Override
	public void setName(final String name) {
		// check name
		if (m_chart != null) {
			// Validation runs against the owning chart's areas before the name is stored. A
			// detached area accepts any name.
			m_chart.getAreas().validateName(name, this);
		}

		// store value
		m_name = name;

		invalidate(FLAG_ALL);
	}

	/**
	 * Sets the background used to draw the grid of the ChartArea.
	 * 
	 * @param value
	 */
	public void setGridBackground(final Drawable value) {
		m_gridBackground = value;
	}

	/**
	 * @return the {@link #m_gridBackground}
	 */
	public Drawable getGridBackground() {
		return m_gridBackground;
	}

	/**
	 * Background for the complete area.
	 * 
	 * @param value
	 *            the drawable for background drawing
	 */
	public void setBackground(final Drawable value) {
		m_background = value;
	}

	/**
	 * Gets the background.
	 * 
	 * @return The background for the complete area.
	 */
	public Drawable getBackground() {
		return m_background;
	}

	/**
	 * Gets the default X axis of the {@link ChartArea}.
	 * 
	 * @return The default X axis of the {@link ChartArea}.
	 */
	public ChartAxis getDefaultXAxis() {
		return m_defaultXAxis;
	}

	/**
	 * Only replaces the reference. The axis is not added to getAxes() and nothing is invalidated.
	 */
	public void setDefaultXAxis(final ChartAxis xAxis) {
		m_defaultXAxis = xAxis;
	}

	/**
	 * Gets the default Y axis of the {@link ChartArea}.
	 * 
	 * @return The default Y axis of the {@link ChartArea}.
	 */
	public ChartAxis getDefaultYAxis() {
		return m_defaultYAxis;
	}

	public void setDefaultYAxis(final ChartAxis yAxis) {
		m_defaultYAxis = yAxis;
	}

	/**
	 * Gets the default Z (depth) axis of the {@link ChartArea}.
	 * 
	 * @return The default Z axis of the {@link ChartArea}.
	 */
	public ChartAxis getDefaultZAxis() {
		return m_defaultZAxis;
	}

	/**
	 * Gets the 3D view of the {@link ChartArea}.
	 * 
	 * @return The 3D view, in two-dimensional mode unless set otherwise.
	 */
	public View3D getView3D() {
		return m_view3D;
	}

	/**
	 * Places a box of the given size in a rectangle by the alignments.
	 * 
	 * @param rect
	 *            the rectangle to place the box in
	 * @param width
	 *            the box width
	 * @param height
	 *            the box height
	 * @param hAlign
	 *            the horizontal alignment
	 * @param vAlign
	 *            the vertical alignment
	 * @param out
	 *            receives the box; may be the rectangle itself
	 */
	public static void ComputeLayout(final RectF rect, final int width, final int height, final Alignment hAlign,
			final Alignment vAlign, final RectF out) {
		float left = rect.left;
		float top = rect.top;

		if (hAlign == Alignment.Center) {
			left = rect.centerX() - width / 2f;
		} else if (hAlign == Alignment.Far) {
			left = rect.right - width;
		}

		if (vAlign == Alignment.Center) {
			top = rect.centerY() - height / 2f;
		} else if (vAlign == Alignment.Far) {
			top = rect.bottom - height;
		}

		out.set(left, top, left + width, top + height);
	}

	/**
	 * Gets the bounding rectangle of the {@link ChartArea}.
	 * 
	 * @return The bounding rectangle of the {@link ChartArea} within the
	 *         chart.
	 */
	public Rect getBounds() {
		return m_bounds;
	}

	/**
	 * Gets the bounding rectangle of the chart series.
	 * 
	 * @return The bounding rectangle of the chart series.
	 */
	public Rect getSeriesBounds() {
		// Layout is applied first, so the returned rect reflects pending padding or bounds
		// changes. The live rect is returned, not a copy.
		ensureLayout();
		return m_seriesBounds;
	}

	/**
	 * Sets the bounding rectangle of the {@link ChartArea}.
	 * 
	 * @param rect
	 *            The bounding rectangle of the {@link ChartArea};
	 *            <b>null</b> is assumend as automatic layout.
	 */
	public void setBounds(final Rect rect) {
		// automatic position set
		if (rect == null) {
			// Switching back to automatic layout keeps the last bounds until the chart lays the
			// area out again.
			m_autoLayout = true;
		} else {
			// manual bounds
			layout(rect);
			m_autoLayout = false;
		}

		// recompute locations
		if (m_chart != null) {
			m_chart.invalidate(1);
		}
	}

	/**
	 * Set the same padding for all argument
	 * 
	 * @param value
	 *            the size of the padding
	 */
	public void setPadding(final int value) {
		m_padding.set(value, value, value, value);
		invalidate(FLAG_RELAYOUT);
	}

	/**
	 * Set padding for each margin.
	 * 
	 * @param left
	 *            the size of the left padding
	 * @param top
	 *            the size of the top padding
	 * @param right
	 *            the size of the right padding
	 * @param bottom
	 *            the size of the bottom padding
	 */
	public void setPadding(final int left, final int top, final int right, final int bottom) {
		m_padding.set(left, top, right, bottom);
		invalidate(FLAG_RELAYOUT);
	}

	/**
	 * Save area padding into provided rect.
	 * 
	 * @param out
	 *            the rectangle where values should be returned
	 */
	public void getPadding(final Rect out) {
		if (out != null) {
			out.set(m_padding);
		}
	}

	/** Gets the list of axes of this area. */
	public List<ChartAxis> getAxes() {
		return m_allAxes;
	}

	/**
	 * Gets of type of the coordinate system, used by the series on this area.
	 * 
	 * @return The type of coordinate system, used by the series on this area.
	 *         The coordinate system allows positioning of data points relative
	 *         to different (X, Y) coordinate systems.
	 */
	public CoordinateSystem getCoordinateSystem() {
		return (m_primarySeries == null) ? CoordinateSystem.None : m_primarySeries.getType().getRequiredCoordinateSystem();
	}

	/**
	 * Sets the relayout bit directly, without notifying the chart. The work happens on the next
	 * ensureLayout().
	 */
	public void layout(final Rect rect) {
		m_bounds.set(rect);
		m_flags |= FLAG_RELAYOUT;
	}

	/** {@inheritDoc} */
	@Override
	public void measure(final Point sizeToMeasure) {
	}

	protected boolean isAutoLayout() {
		return m_autoLayout;
	}

	/**
	 * Draw order matters: background, grid, striplines, clipped series, axes, then markers.
	 * Markers come last and outside the clip, so they overlay axes and are not cut at the plot
	 * edge.
	 */
	protected void draw(final Canvas canvas) {
		// test for layout handling
		ensureLayout();

		// reset region list
		Regions.clear();

		// draw background
		if (m_background != null) {
			m_background.setBounds(m_bounds);
			m_background.draw(canvas);
		}

		// skip next draws if there is no series
		if (m_primarySeries == null) {
			// Without series only the background is drawn. Axes and grid need a coordinate system
			// from the primary series.
			return;
		}

		// create local variable for frequent use
		final CoordinateSystem coordinateSystem = m_primarySeries.getType().getRequiredCoordinateSystem();
		final ChartCollection<ChartAxis> axes = m_allAxes;
		final int axesLength = axes.size();

		if (coordinateSystem == CoordinateSystem.Cartesian) {
			// draw series background
			if (m_gridBackground != null) {
				m_gridBackground.setBounds(m_seriesBounds);
				m_gridBackground.draw(canvas);
			}

			// draw grid
			for (int i = 0; i < axesLength; i++) {
				final ChartAxis axis = axes.get(i);
				if (axis.getGridVisible()) {
					axis.drawCartesianGrid(canvas, m_seriesBounds);
				}
			}

			// draw striplines
			for (int i = 0; i < axesLength; i++) {
				axes.get(i).drawStriplines(canvas, m_seriesBounds);
			}
		} else if (coordinateSystem == CoordinateSystem.Polar) {
			// draw series background
			if (m_gridBackground != null) {
				Path path = new Path();
				// The polar grid background is clipped to the circle inscribed in the series
				// bounds. For example, 200x120 bounds give a radius of 60.
				float radius = 0.5f * Math.min(m_seriesBounds.width(), m_seriesBounds.height());
				path.addCircle(m_seriesBounds.centerX(), m_seriesBounds.centerY(), radius, Path.Direction.CW);

				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipPath(path);

				m_gridBackground.setBounds(m_seriesBounds);
				m_gridBackground.draw(canvas);
				// restore clip rect
				canvas.restore();
			}

			// draw grid
			for (int i = 0; i < axesLength; i++) {
				final ChartAxis axis = axes.get(i);
				if (axis.getGridVisible()) {
					axis.drawPolarGrid(canvas, m_seriesBounds, axis == m_defaultXAxis);
				}
			}
		}

		// draw series
		final ChartRenderArgs[] args = new ChartRenderArgs[m_visibleSeries.size()];
		for (int i = 0, il = m_visibleSeries.size(); i < il; i++) {
			args[i] = ChartRenderArgs.create(canvas, m_visibleSeries.get(i), m_seriesBounds);
		}

		canvas.save(Canvas.CLIP_SAVE_FLAG);
		// clip series bounds
		canvas.clipRect(m_seriesBounds);

		// draw series themself
		for (int i = 0, il = args.length; i < il; i++) {
			args[i].draw();
		}

		// restore clip rect
		canvas.restore();

		// do rendering
		if (coordinateSystem == CoordinateSystem.Cartesian) {
			// do actual rendering
			for (int i = 0; i < axesLength; i++) {
				final ChartAxis axis = axes.get(i);
				if (axis.isVisible()) {
					axis.drawCartesian(canvas);
				}
			}
		} else if (coordinateSystem == CoordinateSystem.Polar) {
			// do actual rendering
			for (int i = 0; i < axesLength; i++) {
				final ChartAxis axis = axes.get(i);
				// In polar mode only the default X axis is drawn as the circular axis. Every other
				// axis is drawn as a straight Cartesian axis.
				if (axis != m_defaultXAxis) {
					if (axis.isVisible()) {
						axis.drawCartesian(canvas);
					}
				} else {
					if (axis.isVisible()) {
						axis.drawPolar(canvas);
					}
				}
			}
		}

		// draw series
		for (int i = 0, il = args.length; i < il; i++) {
			args[i].drawMarkers();
		}
	}

	/**
	 * The first series assigned to this area becomes primary. A later series is shown only if its
	 * type and the primary type accept each other both ways.
	 */
	public void refresh() {
		// do overall data cleaning
		m_primarySeries = null;
		m_visibleSeries.clear();
		m_minXDistance = Double.NaN;
		m_sbsItems = null;

		if (m_chart == null) {
			return;
		}

		// get chart series
		final ChartNamedCollection<ChartSeries> seriesList = m_chart.getSeries();
		// collect all series
		for (int i = 0, il = seriesList.size(); i < il; i++) {
			final ChartSeries series = seriesList.get(i);

			// check instance
			if (series.getChartArea() != this) {
				continue;
			}

			// set correct series
			if (m_primarySeries == null) {
				m_primarySeries = series;
				m_visibleSeries.add(series);
			} else if (m_primarySeries.getType().isCompatible(series.getType())
					&& series.getType().isCompatible(m_primarySeries.getType())) {
				m_visibleSeries.add(series);
			}
		}

		// Axis ranges are only computed when the primary series needs a coordinate system.
		if ((m_primarySeries == null) || (m_primarySeries.getType().getRequiredCoordinateSystem() == CoordinateSystem.None)) {
			return;
		}

		// auto compute axis scale - min/max
		final ChartCollection<ChartAxis> axes = m_allAxes;
		for (int i = 0, il = axes.size(); i < il; i++) {
			final ChartAxis axis = axes.get(i);
			if (axis.getScale().isAuto()) {
				computeAxisRange(axis);
			}
		}
	}


	/** Collects the axes and interactive items located at the given point. */
	protected List<Object> hitTest(final int x, final int y) {
		final ArrayList<Object> result = new ArrayList<Object>();

		// check coordinate type
		if (getCoordinateSystem() != CoordinateSystem.None) {
			// check for axes
			for (final ChartAxis axis : m_allAxes) {
				if (axis.getBounds().contains(x, y)) {
					result.add(axis);
				}
			}
		}

		// check for regions (e.g. series like PieSlice)
		for (final Region key : Regions.keySet()) {
			if (key.contains(x, y)) {
				result.add(Regions.get(key));
			}
		}

		return result;
	}

	/**
	 * Sets the chart it belongs to.
	 * 
	 * @param value
	 *            Chart it belongs to.
	 */
	protected void setChart(final ChartEngine value) {
		// The notification listener moves with the area. Any new owner forces a full refresh and
		// relayout.
		if (m_chart != value) {
			if (m_chart != null) {
				m_chart.removeNotificationListener(m_notificationListener);
			}

			m_chart = value;
			m_flags = FLAG_ALL;

			if (m_chart != null) {
				m_chart.addNotificationListener(m_notificationListener);
			}
		}
	}

	/**
	 * Gets the chart.
	 * 
	 * @return The parent chart control.
	 */
	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}

	/**
	 * mark ChartArea area to be refreshed.
	 */
	protected void invalidate(final int flags) {
		// Ignored while ensureLayout() is running, so changes made by axes during measure or
		// layout do not re-flag the area.
		if (!m_updating) {
			m_flags |= flags;
			if (m_chart != null) {
				m_chart.invalidate(0);
			}
		}
	}

	/**
	 * Initialize area.
	 * 
	 * @param bounds
	 *            initialization rectangle. All basic axes and plot space is
	 *            calculated relative to this rectangle.
	 */
	protected void doLayout(final Rect bounds) {
		// Refresh must come first, because doLayout() reads the primary series' coordinate system.
		// The given rect is used as the series bounds directly, skipping measurement.
		ensureRefresh();
		m_seriesBounds.set(bounds);
		doLayout();
	}

	/**
	 * Smallest gap between consecutive distinct X values across visible series. For example, X
	 * values 1, 3, 4 give 1. It stays Double.MAX_VALUE when no series has two distinct X values.
	 * Cached until the next refresh().
	 */
	double getMinXDistance() {
		if (Double.isNaN(m_minXDistance)) {
			double dist = Double.MAX_VALUE;

			for (int i = 0, il = m_visibleSeries.size(); i < il; i++) {
				final List<ChartPoint> points = m_visibleSeries.get(i).getPointsCache();
				ChartPoint prePoint = null;

				for (int j = 0, jl = points.size(); j < jl; j++) {
					final ChartPoint point = points.get(j);

					if (prePoint != null && prePoint.m_x != point.m_x) {
						dist = Math.min(point.m_x - prePoint.m_x, dist);
					}

					prePoint = point;
				}
			}

			m_minXDistance = dist;
		}

		return m_minXDistance;
	}

	ArrayList<SideBySideItem> getSbsItems() {
		if (m_sbsItems == null) {
			m_sbsItems = new ArrayList<SideBySideItem>();

			for (final ChartSeries series : m_visibleSeries) {
				final ChartType type = series.getType();
				if (type.isSideBySide()) {
					// counting items
					final SideBySideItem item = new SideBySideItem(series);
					// Stacked series of one type and group collapse into the first matching item,
					// so the list holds one entry per slot.
					if (!m_sbsItems.contains(item)) {
						m_sbsItems.add(item);
					}
				}
			}
		}

		return m_sbsItems;
	}

	/**
	 * Refresh the area.
	 */
	protected void ensureRefresh() {
		if ((m_flags & FLAG_REFRESH) == FLAG_REFRESH) {
			refresh();
			// The bit is known to be set here, so XOR clears it.
			m_flags ^= FLAG_REFRESH;
		}
	}

	/**
	 * Apply saved intialization flags if some of them set.
	 */
	protected void ensureLayout() {
		ensureRefresh();

		// The updating flag suppresses invalidate() until the end of this method.
		m_updating = true;

		// do initialization if required
		if ((m_flags & FLAG_RELAYOUT) == FLAG_RELAYOUT) {
			// skip measure and layout logic if there is no
			// data
			if (m_primarySeries != null) {
				// initialize inner space for the rectangle after init.
				Rect bounds = m_bounds;

				// The background's own padding shrinks the bounds first, then m_padding applies.
				// For example, bounds 0,0,100,100, drawable padding 10 and area padding 5 give a
				// measure rect of 15,15,85,85.
				if (m_background != null) {
					bounds = new Rect();
					m_background.getPadding(bounds);

					bounds.left = m_bounds.left + bounds.left;
					bounds.top = m_bounds.top + bounds.top;

					bounds.right = m_bounds.right - bounds.right;
					bounds.bottom = m_bounds.bottom - bounds.bottom;
				}

				// do measure
				doMeasure(bounds.left + m_padding.left, bounds.top + m_padding.top, bounds.right - m_padding.right,
						bounds.bottom - m_padding.bottom);

				// layout
				doLayout();
			}

			m_flags ^= FLAG_RELAYOUT;
		}

		m_updating = false;
	}

	/**
	 * Initialize area.
	 * 
	 * @param left
	 *            the left position of the initialization rectangle
	 * @param top
	 *            the top position of the initialization rectangle
	 * @param right
	 *            the right position of the initialization rectangle
	 * @param bottom
	 *            the bottom position of the initialization rectangle
	 */
	private void doMeasure(final int left, final int top, final int right, final int bottom) {
		// check coordiante system and do layout
		final CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();
		int l = left, t = top, r = right, b = bottom;
		final int w = right - left;
		final int h = bottom - top;

		// Each visible edge axis takes its measured size from its side of the rect. Center axes
		// are measured but take no space.
		if (system == CoordinateSystem.Cartesian) {
			// check size of each axis to reduce available rect
			final int length = m_allAxes.size();
			for (int i = 0; i < length; i++) {
				final ChartAxis axis = m_allAxes.get(i);

				if (axis.isVisible()) {
					switch (axis.getPosition()) {
						case Left: {
							l += axis.measureCartesian(w, h);
							break;
						}

						case Top: {
							t += axis.measureCartesian(w, h);
							break;
						}

						case Right: {
							r -= axis.measureCartesian(w, h);
							break;
						}

						case Bottom: {
							b -= axis.measureCartesian(w, h);
							break;
						}

						// we compute axis size, but location is relative and computed at the layout
						// time
						case HorizontalCenter:
						case VerticalCenter: {
							axis.measureCartesian(w, h);
							break;
						}

						default:
							break;
					}
				}
			}

			// create inner rectangle for the plot space based on final used
			// padding
			m_seriesBounds.set(l, t, r, b);

		} else if (system == CoordinateSystem.Polar) {
			// For example, w = 301 gives 150: the center is rounded down to whole pixels.
			final int halfWidth = w >> 1;
			final int halfHeight = h >> 1;
			final int centerX = l + halfWidth;
			final int centerY = t + halfHeight;
			int radius = Math.min(halfWidth, halfHeight);

			if (m_defaultXAxis.isVisible()) {
				// When the X axis is visible, its polar measure replaces the radius. The radius is
				// not limited to the half size here.
				radius = (int) m_defaultXAxis.measurePolar(w, h);
			}

			// check size of each axis to reduce available rect
			for (final ChartAxis axis : m_allAxes) {
				if (axis.isVisible() && (axis != m_defaultXAxis)) {
					axis.measureCartesian(halfWidth, halfHeight);
				}
			}

			// create inner rectangle for the plot space based on final used
			// padding
			m_seriesBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

		} else {
			// create inner rectangle for the plot space based on final used
			// padding
			m_seriesBounds.set(l, t, r, b);
		}
	}

	/**
	 * Do layout.
	 */
	private void doLayout() {
		// layout

		float l = m_seriesBounds.left;
		float t = m_seriesBounds.top;
		float r = m_seriesBounds.right;
		float b = m_seriesBounds.bottom;
		final CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();

		// Edge axes stack outward in collection order. For example, series left = 100 with Left
		// axes of dimension 20 then 30 places them at 80..100 and 50..80.
		if (system == CoordinateSystem.Cartesian) {
			// place each axis outside of the series rect
			final int length = m_allAxes.size();
			for (int i = 0; i < length; i++) {
				final ChartAxis axis = m_allAxes.get(i);

				if (axis.isVisible()) {
					switch (axis.getPosition()) {
						case Left: {
							axis.layoutCartesian(l - axis.dimension, m_seriesBounds.top, l, m_seriesBounds.bottom);
							l -= axis.dimension;
							break;
						}

						case Top: {
							axis.layoutCartesian(m_seriesBounds.left, t - axis.dimension, m_seriesBounds.right, t);
							t -= axis.dimension;
							break;
						}

						case Right: {
							axis.layoutCartesian(r, m_seriesBounds.top, r + axis.dimension, m_seriesBounds.bottom);
							r += axis.dimension;
							break;
						}

						case Bottom: {
							axis.layoutCartesian(m_seriesBounds.left, b, m_seriesBounds.right, b + axis.dimension);
							b += axis.dimension;
							break;
						}

						// center axes are placed relative to the middle of the series rect
						case HorizontalCenter: {
							axis.layoutCartesian(m_seriesBounds.left, m_seriesBounds.centerY(), m_seriesBounds.right,
									m_seriesBounds.centerY() + axis.dimension);
							break;
						}

						case VerticalCenter: {
							axis.layoutCartesian(m_seriesBounds.centerX() - axis.dimension, m_seriesBounds.top,
									m_seriesBounds.centerX(), m_seriesBounds.bottom);
							break;
						}

						default:
							break;
					}
				}
			}

		} else if (system == CoordinateSystem.Polar) {
			// NOTE: all axes must use the same origin point as X axis, so
			//       all axes layout position is the same!!!
			final float halfWidth = (r - l) / 2f;
			final float halfHeight = (b - t) / 2f;
			final float centerX = l + halfWidth;
			final float centerY = t + halfHeight;

			if (m_defaultXAxis.isVisible()) {
				m_defaultXAxis.layoutPolar(l, t, r, b);
			}

			for (final ChartAxis axis : m_allAxes) {
				if (axis.isVisible() && (axis != m_defaultXAxis)) {
					final ChartAxis.Position position = axis.getPosition();

					switch (position) {
						case Left: {
							axis.layoutCartesian(centerX - axis.dimension, centerY - halfHeight, centerX, centerY);
							break;
						}

						case Top: {
							axis.layoutCartesian(centerX, centerY - axis.dimension, centerX + halfWidth, centerY);
							break;
						}

						case Right: {
							axis.layoutCartesian(centerX, centerY - halfHeight, centerX + axis.dimension, centerY);
							break;
						}

						case Bottom: {
							axis.layoutCartesian(centerX, centerY, centerX + halfWidth, centerY + axis.dimension);
							break;
						}

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Compute axis range according to the visible series intervals.
	 * 
	 * @param axis
	 *            the axis to compute range
	 */
	private void computeAxisRange(final ChartAxis axis) {
		// calculate maximum and minimum values for all ranges of
		// the series on the axis
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		DoubleRange tempRange = null;

		final ArrayList<ChartSeries> series = m_visibleSeries;
		for (int i = 0, l = series.size(); i < l; i++) {
			final ChartSeries ser = series.get(i);
			if (ser.getActualXAxis() == axis) {
				tempRange = ser.getXRange();
			} else if (ser.getActualYAxis() == axis) {
				tempRange = ser.getYRange();
			}

			if (tempRange != null) {
				if (max < tempRange.Maximum) {
					max = tempRange.Maximum;
				}

				if (min > tempRange.Minimum) {
					min = tempRange.Minimum;
				}
			}
		}

		// ensure that minumum is not maximum
		if (min > max) {
			// With no data the range falls back to 0..1.
			min = 0;
			max = 1;
		} else if (min == max) {
			// A single value is widened by 0.5 each way. For example, 5 becomes 4.5..5.5, so the
			// scale never has zero span.
			min -= 0.5;
			max += 0.5;
		}

		// retun computed values
		axis.getScale().computeRange(min, max);
	}

	/**
	 * Notification listener.
	 */
	private final INotificationListener m_notificationListener = new INotificationListener() {
		@Override
		public void onNotify(final int action) {
			switch (action) {
				// Only series and area changes mark the area for full refresh and relayout. All other
				// actions are ignored.
				case ChartEngine.FLAG_SERIES:
				case ChartEngine.FLAG_AREAS:
					invalidate(FLAG_ALL);
					break;

				default:
					break;
			}
		}
	};
}
