package com.soldario.aiCharts.Base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Represents a element of data
 */
public final class ChartPoint extends ChartPointAttributes {

	// /////////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////////
	protected static final Comparator<ChartPoint> X_COMPARATOR = new Comparator<ChartPoint>() {
		/**
		 * Compares points by their X value.
		 * 
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(ChartPoint p1, ChartPoint p2) {
			// Orders points by ascending X. NaN is neither less nor greater than anything, so a
			// NaN X compares equal to every point (NaN vs 3.0 gives 0).
			if (p1.m_x < p2.m_x) {
				return -1;
			} else if (p1.m_x > p2.m_x) {
				return 1;
			}

			return 0;
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////
	/** the x. */
	double m_x = Double.NaN;

	/** the y. */
	double[] m_yValues = null;

	/** The m_series. */
	private ChartSeries m_series = null;

	/** The axis label. */
	private String m_axisLabel = null;

	// /////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Create a new chart point with predefined coordinates
	 * 
	 * @param x
	 *            - the X value
	 * @param yValues
	 *            - the Y values
	 */
	public ChartPoint(final double x, final double... yValues) {
		// The Y array is stored, not copied, so later writes to the caller's array show up in this
		// point. A call with no Y values stores an empty array.
		this.m_x = x;
		this.m_yValues = yValues;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Properties
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The horizontal coordinate of the point.
	 * 
	 * @return the x
	 */
	public double getX() {
		return m_x;
	}

	/**
	 * Value along the X axis. The owning series is notified before and after
	 * the change.
	 * 
	 * @param value
	 *            - the new value
	 */
	public void setX(final double value) {
		// The series gets the point at its old X as the "old" state before the write, then at its
		// new X as the "new" state after it. Nothing is sent when X is unchanged, but NaN never
		// equals NaN, so setting NaN over NaN still notifies.
		if (m_x != value) {
			if (m_series != null) {
				m_series.onPointsChanged(null, this);
			}

			m_x = value;

			if (m_series != null) {
				m_series.onPointsChanged(this, null);
			}
		}
	}

	/**
	 * The vertical coordinate of the point (indirect access).
	 * 
	 * @return the y
	 */
	public double[] getY() {
		return m_yValues;
	}

	/**
	 * The vertical coordinate of the point (direct access).
	 * 
	 * @param index
	 *            - the index of the value
	 * @return the value
	 */
	public double getY(final int index) {
		return m_yValues[index];
	}

	/**
	 * Sets a single value along the Y axis.
	 * 
	 * @param value
	 *            - the new value
	 */
	public void setY(final double value) {
		// A one-element array is overwritten in place, which also changes any array shared with
		// the caller. Other lengths are replaced by a fresh one-element array. This always
		// notifies, even when the value is the same.
		if (m_yValues.length == 1) {
			m_yValues[0] = value;
		} else {
			m_yValues = new double[] { value };
		}
		onChanged(ACTION_PROPERTY_CHANGED, this, this);
	}

	/**
	 * Sets the values along the Y axis.
	 * 
	 * @param values
	 *            - the new value.
	 */
	public void setY(final double... values) {
		// Compares element by element, so an equal array is ignored. Two nulls also count as
		// equal.
		if (!Arrays.equals(this.m_yValues, values)) {
			m_yValues = values;
			onChanged(ACTION_PROPERTY_CHANGED, this, this);
		}
	}

	/**
	 * Gets the series.
	 * 
	 * @return the series
	 */
	public ChartSeries getSeries() {
		return m_series;
	}

	/**
	 * Set point scalar axis position.
	 * 
	 * @param value
	 *            the new axis label for the point
	 */
	public void setAxisLabel(final String value) {
		this.m_axisLabel = value;
	}

	/**
	 * Get information about point position in relation to the scalar axis (e.g.
	 * category value).
	 * 
	 * @return the axis label
	 */
	public String getAxisLabel() {
		return this.m_axisLabel;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * To string.
	 * 
	 * @return String String
	 */
	@Override
	public String toString() {
		return getFormatedLabel();
	}

	/**
	 * Override this method to react
	 * 
	 * @param action
	 *            - the change type
	 * @param oldState
	 *            - the old value
	 * @param newState
	 *            - the new value
	 */
	@Override
	protected void onChanged(final int action, final Object oldState, final Object newState) {
		// pass changes up
		if (m_series != null) {
			// The series is told first, then the base class hook runs.
			m_series.onChanged(action, oldState, newState);
		}

		super.onChanged(action, oldState, newState);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Internal Methods
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected ChartEngine getChart() {
		return m_series == null ? null : m_series.getChart();
	}

	protected void setSeries(ChartSeries series) {
		// The series becomes the base attributes, so any value unset on the point is inherited
		// from the series.
		m_series = series;
		setBaseAttributes(series);
	}

	/**
	 * This chart point has predefined color. Return null when NO predefined
	 * values exist.
	 * 
	 * @return the local back color
	 */
	@Override
	protected Integer getLocalBackColor() {
		Integer res = super.getLocalBackColor();

		// pick from pallete the color
		if (res == null && m_series.getType().colorPerPoint()) {
			// The palette index is the point's position in the series list. A point has no palette
			// colour until it has been added there.
			res = m_series.getPalette().getColor(m_series.getPoints().indexOf(this));
		}

		return res;
	}

	/**
	 * Gets the formated label.
	 * 
	 * @return the formated label
	 */
	@Override
	public String getFormatedLabel() {
		String res = this.getLabel();

		ChartStringFormat format = getLabelFormatInst();
		if (format != null) {
			// A label format takes precedence over an explicit label. With neither, the Y value at
			// the declared YValueIndex is rounded and shown.
			res = format.toString(this);
		} else if (res == null) {
			// get YIndex value from descriptor
			int yIndex = m_series.getPointDeclaration().YValueIndex;
			res = Double.toString(ChartStringFormat.roundDouble(this.m_yValues[yIndex]));
		}

		return res;
	}
}
