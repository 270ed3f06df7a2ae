package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Types.ChartTypes;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Class describing an object, which represents chart series in the {@link ChartEngine}.<br>
 * Series must be attached to chart using {@link ChartSeriesCollection}
 * 
 * @see ChartSeriesCollection
 * @see ChartEngine
 */
public final class ChartSeries extends ChartPointAttributes implements ChartDataSource, INamedChartItem {
	// members
	private String name;									// name of series, must be unique in {@link ChartSeriesCollection}
	private ChartPointDeclaration pointDeclaration;
	private ChartType type;									// type of series in the ChartEngine
	private final ChartPointCollection points;				// point collection
	private ChartEngine chart;								// reference to engine, where series is placed
	private String area;									// rendering area ID (if null, week associate with first chart area)
	private String legend;									// associated legend ID (if null weak associate with first legend) 
	private ChartAxis xAxis;								// x axis (if null weak associate with first axis with horizontal orientation)
	private ChartAxis yAxis;								// y axis (if null weak associate with first axis with vertical orientation)
	private final DoubleRange xRange;						// process range of series
	private final DoubleRange yRange;						// process range of series
	private final DoubleRange zRange;						// process range of series
	/**
	 * Kept sorted by X with ChartPoint.X_COMPARATOR; pointsCache is a read-only view of this same
	 * vector, so it always shows the current order.
	 */
	private final PointVector pointList;					// sorted list of points by X field 
	private final List<ChartPoint> pointsCache;				// unmodifiable list based on {@link #pointList}
	private boolean regionsEnabled;							// regions are enabled for the series
	
	protected ChartAxis.ValueType m_xValueType; 	// defines type of X axes value
 
	/**
	 * Creates new instance of {@link ChartSeries} with specified name and default chart type.
	 * 
	 * @param name the name.
	 */
	public ChartSeries(final String name) {
		this(name, ChartTypes.getDefault());
	}

	/**
	 * Initializes a new instance of the {@link ChartSeries} declaration execution point. 
	 * 
	 * @param name the name
	 * @param type the type
	 */
	public ChartSeries (final String name, final ChartType type) {
		pointDeclaration = ChartPointDeclaration.DEFAULT;
		this.type = ChartTypes.getDefault();
		chart = null;
		area = null;
		legend = null;
		xRange = new DoubleRange();
		yRange = new DoubleRange();
		zRange = new DoubleRange();
		pointList = new PointVector();
		pointsCache = Collections.unmodifiableList(pointList);
		regionsEnabled = true;
		m_xValueType = ChartAxis.ValueType.Double;
		 
		// The type is checked only after every other field has its default; a null type throws
		// rather than falling back to the default type.
		if (type == null) {
			throw new InvalidParameterException("type"); //$NON-NLS-1$
		}
		
		this.name = name;
		// The collection is given this series, and it reports changes back through
		// onPointsChanged.
		this.points = new ChartPointCollection(this);
		this.type = type;
	}
	
	/**
	 * Creates new instance of {@link ChartSeries} with specified chart type.
	 * 
	 * @param type the type.
	 */
	public ChartSeries(final Class<? extends ChartType> type) {
		this(null, type);
	}

	/**
	 * Creates new instance of {@link ChartSeries} with specified chart type.
	 * 
	 * @param name the name.
	 * @param type the type.
	 */
	public ChartSeries(final String name, final Class<? extends ChartType> type) {
		this(name, ChartTypes.get(type));
	}

	/**
	 * Creates new instance of {@link ChartSeries} with specified chart type.
	 * 
	 * @param type the type.
	 */
	public ChartSeries(final ChartType type) {
		this(null, type);
	}
	
	/**
	 * Creates new instance of {@link ChartSeries}.
	 */
	public ChartSeries() {
		this(null, ChartTypes.getDefault());
	}
	
	/**
	 * Gets the x-axis, associated with current series, by explicit assignment or by default.<br>
	 * If series doesn't have default x axis binding, would be returned associated axis with default name.
	 * 
	 * @return the x-axis.
	 */
	public final ChartAxis getXAxis() {
		final ChartArea chartArea;
		
		// Without an axis of its own the series takes its area's default X axis, looked up on each
		// call so that a series moved to another area or chart follows it. A detached series gets
		// null.
		if (xAxis == null) {
			chartArea = getChartArea();
			return chartArea == null ? null : chartArea.getDefaultXAxis();
		}
		
		return xAxis; 
	}

	/**
	 * Sets name of area in which series will be rendered.
	 * 
	 * @param area Area name.
	 */
	public final void setArea(final String area) {
		// invalidate() looks up the area from the current area name, so calling it before and
		// after the change repaints both the old and the new area.
		invalidate();
		this.area = area;
		invalidate();
	}

	/**
	 * Gets area name in which series will be rendered.
	 *  
	 * @return Area name or null if not set.
	 */
	public final String getArea() {
		return area;
	}

	/**
	 * Sets the name of legend, into which current series is assigned.
	 * 
	 * @param legend the legend name
	 */
	public final void setLegend(final String legend) {
		// The old and new legends are both invalidated, because each lookup uses the legend name
		// current at that moment.
		final ChartLegend legendBind = getLegendInst();
		if (legendBind != null) {
			legendBind.invalidate();
		}
		this.legend = legend;
		final ChartLegend newLegendBind = getLegendInst();
		if (newLegendBind != null) {
			newLegendBind.invalidate();
		}
	}

	/**
	 * Gets the name of legend, into which current series is assigned.
	 */
	public final String getLegend() {
		return legend;
	}

	/**
	 * Gets the y-axis, associated with current series, by explicit assignment or by default.<br>
	 * If series doesn't have default y axis binding, would be returned associated axis with default name.
	 * 
	 * @return the y-axis.
	 */
	public final ChartAxis getYAxis() {
		ChartArea chartArea;
		
		// Same lookup as getXAxis.
		if (yAxis == null) {
			chartArea = getChartArea();
			return chartArea == null ? null : chartArea.getDefaultYAxis();
		}
		
		return yAxis;
	}
	
	/**
	 * Sets x axis associated to series.
	 * @param xAxis
	 */
	public final void setXAxis(ChartAxis xAxis) {
		this.xAxis = xAxis;
		invalidate();
	}
	
	/**
	 * Sets y axis associated to series.
	 * @param yAxis
	 */
	public final void setYAxis(ChartAxis yAxis) {
		this.yAxis = yAxis;
		invalidate();
	}

	/**
	 * Gets the actual X-axis. If current series type is rotated result axes would be returned rotated too.
	 * 
	 * @return the actual X axis.
	 */
	public final ChartAxis getActualXAxis() {
		// Rotated types swap the roles of the axes, so a rotated series maps its X values onto the
		// Y axis.
		return type.isRotated() ? getYAxis() : getXAxis();
	}

	/**
	 * Gets the actual Y-axis. If current series type is rotated result axes would be returned rotated too.
	 * 
	 * @return the actual Y axis.
	 */
	public final ChartAxis getActualYAxis() {
		return type.isRotated() ? getXAxis() : getYAxis();
	}

	/**
	 * Gets the actual Z-axis. Result Z axis wouldn't be rotated.
	 * 
	 * @return the actual Z axis.
	 */
	public final ChartAxis getActualZAxis() {
		final ChartArea chartArea;
		
		// The Z axis has no explicit binding and always comes from the area's default; it is not
		// swapped for rotated types.
		return (chartArea = getChartArea()) == null ? null : chartArea.getDefaultZAxis();
	}

	/**
	 * Gets or sets the process points, associated with current series.
	 * 
	 * @return the points.
	 */
	public final ChartPointCollection getPoints() {
		return points;
	}
	
	/**
	 * Gets current point declaration.
	 * 
	 * @return point declaration.
	 */
	public final ChartPointDeclaration getPointDeclaration() {
		return pointDeclaration;
	}

	/**
	 * Gets or sets the type of the chart series, which will define way of its rendering.
	 * 
	 * @return the type.
	 */
	public final ChartType getType() {
		return type;
	}

	/**
	 * Sets the type which will define way of series rendering.
	 * 
	 * @param type the type.
	 */
	public final void setType(final Class<? extends ChartType> type) {
		setType(ChartTypes.get(type));
	}

	/**
	 * Sets the type which will define way of series rendering.
	 * 
	 * @param type the type.
	 */
	public final void setType(final ChartType type) {
		if (type == null) {
			throw new InvalidParameterException("type"); //$NON-NLS-1$
		}
		
		// Compared by identity, so setting the same instance again causes no invalidation.
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}

	/**
	 * Gets the series name, which must be unique in chart.
	 * 
	 * @return the name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the series name, which must be unique in chart.
	 * If series placed to {@link ChartEngine} series name is validated by the chart series collection.
	 * 
	 * @param name the name.
	 */
	public final void setName(final String name) {
		// Validation runs before the assignment, so if it throws, the current name is kept. A
		// detached series accepts any name.
		if (chart != null) {
			chart.getSeries().validateName(name, this);
		}
		
		this.name = name;
	}

	/**
	 * Retrieve series points in sorted by X axis order.
	 * 
	 * @return Read only view of collection, changes of which reflects on inner state of {@link ChartSeries}.
	 */
	public final List<ChartPoint> getPointsCache() {
		return pointsCache;
	}
	
    /**
     * Indicates is chart regions functionality is enabled for this series.
     * By default Regions are Enabled
     *
     */
	public final boolean isRegionsEnabled() {
		return regionsEnabled;
	}

    /**
     * Enables or disables chart regions functionality for this series.
     */
	public final void setRegionsEnabled(boolean state) {
		// Invalidates only on an actual change.
		if (regionsEnabled != state) {
			regionsEnabled = state;
			invalidate();
		}
	}
	
	// ------------------------------- ChartDataSource source implementation ------------------------------------
	
	protected final DoubleRange getXRange() {
		if (!xRange.isDefined()) {
			type.getXRange(this, xRange);
		}
		
		return xRange;
	}

	protected final DoubleRange getYRange() {
		if (!yRange.isDefined()) {
			type.getYRange(this, yRange);
		}
		
		return yRange;
	}
	
	protected final DoubleRange getZRange() {
		if (!zRange.isDefined()) {
			type.getZRange(this, zRange);
		}
		
		return zRange;
	}

	// ------------------------------- Attributes implementation ------------------------------------
	 
	protected final Integer getLocalBackColor() {
		final Integer result = super.getLocalBackColor();

		// With no local color, a series attached to a chart takes the palette color at its index
		// in the chart's series collection. Reordering the series therefore recolors those without
		// a color of their own. A detached series yields null.
		return result != null || chart == null ? result : chart.getPalette().getColor(chart.getSeries().indexOf(this));
	}
	
	protected final void invalidate() {
		final ChartArea chartArea;

		xRange.reset();
		yRange.reset();
		zRange.reset();

		if ((chartArea = getChartArea()) != null) {
			chartArea.invalidate(ChartArea.FLAG_ALL);
		}
	}
	
	/**
	 * Handler, called by {@link ChartPointCollection}
	 * 
	 * @param added
	 * @param removed
	 */
	protected final void onPointsChanged(final ChartPoint added, final ChartPoint removed) {
		int position;
		
		// The removal happens before the insertion, so a replaced point is never found twice.
		if (removed != null) {
			pointList.remove(removed);
		}
		
		if (added != null) {
			// Binary insertion keeps pointList sorted. For X values [1, 2, 4], adding X=3 returns
			// -3, so the point goes in at index 2. On an exact X match it goes right after the
			// matched index, which need not be the end of a run of equal X values.
			position = Collections.binarySearch(pointList, added, ChartPoint.X_COMPARATOR); 	
			pointList.add(position < 0 ? (-position - 1) : (position + 1), added);
		}
		
		// Both arguments null means the whole collection was cleared.
		if (added == null && removed == null) {
			pointList.clear();
		}
		
		// update self
		xRange.reset();
		yRange.reset();
		
		// update ranges in axes
		if (chart != null) {
			// Axis ranges are derived from the points, so the chart is told before the area
			// repaint below.
			chart.invalidate(ChartEngine.FLAG_POINTS);
		}
		
		// order and re-rendering could be changed
		invalidate();
	}

	/**
	 * Handler, called by {@link ChartPointCollection}
	 * 
	 * @param points
	 */
	protected final void onPointsChanged(final List<ChartPoint> points) {
		// copy points
		pointList.assignFrom(points);
		// The bulk path copies all points and sorts once, instead of inserting each one.
		// Arrays.sort on objects is stable, so points with equal X keep their source order.
		pointList.sortBy(ChartPoint.X_COMPARATOR);
		
		// update self
		xRange.reset();
		yRange.reset();
		
		// update ranges in axes
		if (chart != null) {
			chart.invalidate(ChartEngine.FLAG_POINTS);
		}
		
		// order and re-rendering could be changed
		invalidate();
	}
	
	protected final void onChanged(final int fieldIndex, final Object oldValue, final Object newValue) {
		// Base-class handling runs first; the repaint follows.
		super.onChanged(fieldIndex, oldValue, newValue);
		
		// stacked series take their ranges from this one's values
		if (chart != null) {
			chart.invalidate(ChartEngine.FLAG_POINTS);
		}
		
		invalidate();
	}
	
	// ------------------------------- Inter-element relationship ------------------------------------
	 
	/**
	 * Get color palette.
	 * 
	 * @return linked palette
	 */
	protected final ChartPalette getPalette() {
		// A detached series falls back to the Rainbow palette.
		return chart == null ? ChartPalette.Rainbow : chart.getPalette();
	}

	protected final void setChart(final ChartEngine chart) {
		// Points receive the new chart before the series switches over.
		super.setChart(chart);
		
		// update inner elements
		for(final ChartPoint point : points) {
			point.setChart(chart);
		}
		
		// invalidate() looks up the area through the chart, so calling it before and after the
		// assignment invalidates the area in both the old and the new chart.
		invalidate();
		this.chart = chart;
		invalidate();
	}
	
	protected final ChartEngine getChart() {
		return chart;
	}

	/**
	 * Gets chart area instance, associated with current series.
	 * 
	 * @return the chart area or <i>null</i> if area not bind to series or chart area isn't exists .
	 */
	final ChartArea getChartArea() {
		ChartNamedCollection<ChartArea> collection;
		
		// Returns null when the series is detached or the chart has no areas. A null area name
		// binds to the first area.
		if (chart == null || (collection = chart.getAreas()).size() <= 0) {
			return null;
		}

		return area == null ? collection.get(0) : collection.get(area);
	}

	protected final ChartLegend getLegendInst() {
		ChartNamedCollection<ChartLegend> collection;
		
		// Same rule for legends: null when detached or there are none, and the first legend when
		// no name is set.
		if (chart == null || (collection = chart.getLegends()).size() <= 0) {
			return null;
		}

		return legend == null ? collection.get(0) : collection.get(legend);
	}
	
	// ------------------------------- Xmlns/Inflatable  ------------------------------------

	protected final void inflateAttributes(final Resources resources, final String attributeName, final int index, final AttributeSet attributeSet) {
		// Name, area and legend are assigned directly, so inflation skips name validation and
		// invalidation. Type goes through setType, so an unresolvable type throws.
		if ("name".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			name = attributeSet.getAttributeValue(index);
		} else if("area".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			area = attributeSet.getAttributeValue(index);
		} else if("legend".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			legend = attributeSet.getAttributeValue(index);
		} else if("type".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			setType(ChartTypes.get(attributeSet.getAttributeValue(index)));
		} else if("random".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			// Defaults to 10 points with X = 0..count-1 and Y in [0, 100).
			final int count = attributeSet.getAttributeIntValue(index, 10);
			final Random random = new Random();
			
			for(int i = 0; i < count; i++) {
				points.addXY(i, random.nextInt(100));
			}
		} else if("points".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
			final String values = attributeSet.getAttributeValue(index);
			// The -1 limit keeps trailing empty entries, so "1,2," gives three entries and
			// parseDouble throws on the empty one. Each value's index becomes its X.
			final String[] arrayValues = values.split(",", -1); //$NON-NLS-1$

			// block auto notify about updating state
			points.beginUpdate();
			for(int i = 0; i < arrayValues.length; i++) {
				points.addXY(i, Double.parseDouble(arrayValues[i]));
			}
			
			// release auto notify about updates
			points.endUpdate();
		} else {
			super.inflateAttributes(resources, attributeName, index, attributeSet);
		}
	}
	
	/**
	 * Vector of points, optimized for plotting purposes. Supports bulk assignment and sorting of points.
	 */
	static final class PointVector extends Vector<ChartPoint> {
	
		/**
		 * Copies up points to internal buffer.
		 * 
		 * @param points the source points
		 */
		final void assignFrom(final List<ChartPoint> points) {
		    // Reuses the existing buffer when it is large enough; otherwise it is replaced by one
		    // of exactly the needed size.
		    this.elementCount = points.size(); 
		    
		    if (elementData.length < elementCount) {
		    	elementData = new ChartPoint[elementCount];
		    }
		    
			for(int i = elementCount - 1; i >= 0; i--) {
				elementData[i] = points.get(i);
			}
		}

		final void sortBy(Comparator comparator) {
			// Only the live part [0, elementCount) is sorted.
			Arrays.sort(elementData, 0, elementCount, comparator);
		}
	}
	
	/**
	 * Find a chart area to which series bind.
	 * 
	 * @param series the series.
	 * @return the chart area.
	 */
	public static ChartArea findArea(ChartSeries series) {
		return series.getChartArea();
	}  
	 

	/**
	 * Drawable for series icon.
	 * 
	 */
	public final static class IconDrawable extends Drawable  {
		private final ChartPointAttributes attributes;
		private int width, height;
		
		/**
		 * @param attributes attributes with which icon will be drawn.
		 */
		public IconDrawable(final ChartPointAttributes attributes, final int width, final int height) {
			// The drawable cannot exist without attributes.
			if (attributes == null) {
				throw new IllegalArgumentException("attributes"); //$NON-NLS-1$
			}

			this.attributes = attributes;
			this.width = width;
			this.height = height;
		}

		/**
		 * @param attributes attributes with which icon will be drawn.
		 */
		public IconDrawable(final ChartPointAttributes attributes) {
			// Intrinsic size defaults to 10 x 10 pixels.
			this(attributes, 10,10);
		}
		
		public final void draw(Canvas canvas) {
			final ChartSeries series;
			
			// The owning series decides the icon shape: a point uses its series, a series uses
			// itself, and any other attributes draw nothing.
			if (attributes instanceof ChartPoint) {
				series = ((ChartPoint)attributes).getSeries();
			} else if (attributes instanceof ChartSeries) {
				series = (ChartSeries) attributes;
			} else {
				series = null;
			}
			
			// render icon
			if (series != null) {
				series.getType().drawIcon(canvas, getBounds(), attributes);
			}
		}

		/**
		 * Opacity is reported as unknown; alpha and color filters are ignored.
		 */
		public final int getOpacity() { return PixelFormat.UNKNOWN; }

		public final void setAlpha(int alpha) { /* N/A */ }

		public final void setColorFilter(ColorFilter cf) { /* N/A */ }

		@Override
		public final int getIntrinsicHeight() {
			return height;
		}

		@Override
		public final int getIntrinsicWidth() {
			return width;
		}
	}
}
