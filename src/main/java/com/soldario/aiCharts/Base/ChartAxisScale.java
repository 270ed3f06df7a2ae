package com.soldario.aiCharts.Base;

import java.util.Calendar;
import java.util.Date;

/** Class which represent scale factor for axe.
 * 
 */
public final class ChartAxisScale {
	/** Defines plot interval variants. */
	public enum IntervalType {
		/** Real number. */
		Double(-1),

		/** Miliseconds. */
		Miliseconds(Calendar.MILLISECOND),

		/** Seconds ruler interval. */
		Seconds(Calendar.SECOND),

		/** Minutes. */
		Minutes(Calendar.MINUTE),

		/** Hours. */
		Hours(Calendar.HOUR),

		/** Days. */
		Days(Calendar.DATE),

		/** Mounth. */
		Mounth(Calendar.MONTH),

		/** Year. */
		Years(Calendar.YEAR);

		/**
		 * Calendar field constant that recalculate stores as the interval unit; Double uses -1,
		 * which DateIterator rejects.
		 */
		protected final int Field;

		IntervalType(int field) {
			this.Field = field;
		}
	}

	/**
	 * Must stay ascending: roundToNiceStep takes the first factor not below the scaled value.
	 */
	private static final double[]	NICE_FACTORS	= { 1, 2, 2.5, 5, 10 };
	/**
	 * Index-aligned with UNIT_CODES; a month is counted as 30 days and a year as 365, as in
	 * computeInterval.
	 */
	private static final double[]	UNIT_MILLIS		= { 1, 1000, 60000, 3600000, 86400000, 2592000000.0, 31536000000.0 };
	private static final int[]		UNIT_CODES		= { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR, Calendar.DATE,
			Calendar.MONTH, Calendar.YEAR };

	/** Defines margin between start or end point of data and appropriate edge of the scaled axis. */
	public static final double		MARGIN_NONE		= 0;

	/** calculate margin using scale interval value. */
	public static final double		MARGIN_INTERVAL	= -1;

	/** calculate margin using graph point size value. */
	public static final double		MARGIN_POINT	= -2;

	private final ChartAxis			axis;

	private Double					minimumValue				= null;
	private Double					maximumValue				= null;
	private Double					intervalValue				= null;
	private IntervalType			intervalType				= null;
	/**
	 * NaN means not zoomed: recalculate shows the whole real range, and setZoomPosition is
	 * ignored.
	 */
	private double					zoomSize					= Double.NaN;
	private double					zoomPosition				= Double.NaN;

	private double					rangeMinimum				= 0;
	private double					rangeMaximum				= 0;
	private double					realMinimum					= 0;
	private double					realMaximum					= 0;
	private double					visibleMinimum				= 0;
	private double					visibleMaximum				= 1;
	private double					visibleInterval				= 1;
	private int						intervalCode				= 0;
	private int						desiredIntervalCount		= 4;
	private double					margin						= MARGIN_POINT;
	private boolean					inverted					= false;

	// calculated values
	private double					coefficientOrigin			= 0;
	private double					coefficientSpan				= 1;
	private double					coefficientFactor			= 1;

	/** Creates a new instance of the ChartAxisScale class. */
	protected ChartAxisScale(final ChartAxis axis) {
		this.axis = axis;
	}

	/** Gets the margin.
	 * @return the value of margin property.
	 */
	public final double getMargin() {
		return this.margin;
	}

	/** Sets a property with margin value.
	 * @param margin - the property value.
	 */
	public final void setMargin(final double margin) {
		if (this.margin != margin) {
			this.margin = margin;

			recalculate();

			this.axis.onScaleChanging();
		}
	}

	public final void setInverted(final boolean inverted) {
		if (this.inverted != inverted) {
			this.inverted = inverted;

			recalculate();

			this.axis.onScaleChanging();
		}
	}

	public final boolean isInverted() {
		return this.inverted;
	}

	/** Returns ChartAxe real measured minimum value.
	 * @return real minimum.
	 */
	public final double getRealMinimum() {
		return this.realMinimum;
	}

	/** ChartAxe real measured maximum value. */
	public final double getRealMaximum() {
		return this.realMaximum;
	}

	public final double getRealSize() {
		return this.realMaximum - this.realMinimum;
	}

	/** Returns ChartAxe visible minimum value.
	 * @return visible minimum.
	 */
	public final double getVisibleMinimum() {
		return this.visibleMinimum;
	}

	public final double getVisibleMaximum() {
		return this.visibleMaximum;
	}

	public final double getVisibleSize() {
		return this.visibleMaximum - this.visibleMinimum;
	}

	public final double getVisibleInterval() {
		return this.visibleInterval;
	}

	/**
	 * Converts the visible interval to milliseconds on date axes, e.g. 2 with MINUTE gives 120000;
	 * other axes and unknown codes return it unchanged.
	 */
	protected final double computeInterval() {
		double result = this.visibleInterval;

		// calculated interval in real values
		if (this.axis.getValueTypeInternal() == ChartAxis.DATE_TIME) {
			switch (this.intervalCode) {
				case Calendar.HOUR:
					result = this.visibleInterval * 1000 * 60 * 60;
					break;
				case Calendar.SECOND:
					result = this.visibleInterval * 1000;
					break;
				case Calendar.MILLISECOND:
					result = this.visibleInterval * 1;
					break;
				case Calendar.MINUTE:
					result = this.visibleInterval * 1000 * 60;
					break;
				case Calendar.DATE:
					result = this.visibleInterval * 1000 * 60 * 60 * 24;
					break;
				case Calendar.MONTH:
					result = this.visibleInterval * 1000 * 60 * 60 * 24 * 30;
					break;
				case Calendar.YEAR:
					result = this.visibleInterval * 31536000000.0;
					break;
			}
		}

		return result;
	}

	/**
	 * Codes outside the Calendar fields listed, including -1, map to Double.
	 */
	public final IntervalType getVisibleIntervalType() {
		IntervalType result = IntervalType.Double;

		switch (this.intervalCode) {
			case Calendar.MILLISECOND:
				result = IntervalType.Miliseconds;
				break;
			case Calendar.SECOND:
				result = IntervalType.Seconds;
				break;
			case Calendar.MINUTE:
				result = IntervalType.Minutes;
				break;
			case Calendar.HOUR:
				result = IntervalType.Hours;
				break;
			case Calendar.DATE:
				result = IntervalType.Days;
				break;
			case Calendar.MONTH:
				result = IntervalType.Mounth;
				break;
			case Calendar.YEAR:
				result = IntervalType.Years;
				break;
		}

		return result;
	}

	public final void setDateRange(final Date start, final Date end) {
		setRange(start.getTime(), end.getTime());
	}

	public final void setDateRange(final Calendar start, final Calendar end) {
		setRange(start.getTimeInMillis(), end.getTimeInMillis());
	}

	/**
	 * Setting both bounds makes isAuto false, so recalculate adds no margin.
	 */
	public final void setRange(final double min, final double max) {
		// set the values and perform recalculation
		this.minimumValue = min;
		this.maximumValue = max;
		recalculate();

		// notify about changes
		this.axis.onScaleChanging();
	}

	public final void setMinimum(final Double min) {
		// set the values and perform recalculation
		this.minimumValue = min;
		recalculate();

		// notify about changes
		this.axis.onScaleChanging();
	}

	public final void setMaximum(final Double max) {
		// set the values and perform recalculation
		this.maximumValue = max;
		recalculate();

		// notify about changes
		this.axis.onScaleChanging();
	}

	public final void setInterval(final Double interval) {
		// set the values and perform recalculation
		this.intervalValue = interval;
		recalculate();

		// notify about changes
		this.axis.onScaleChanging();
	}

	public final void setInterval(final Double interval, final IntervalType intervalType) {
		// set the values and perform recalculation
		this.intervalValue = interval;
		this.intervalType = intervalType;
		recalculate();

		// notify about changes
		this.axis.onScaleChanging();
	}

	public final Double getInterval() {
		return this.intervalValue;
	}

	/** Defines This type is used only for time axes. */
	public final void setIntervalType(final IntervalType value) {
		// set the values and perform recalculation
		if (this.intervalType != value) {
			this.intervalType = value;
			recalculate();

			// notify about changes
			this.axis.onScaleChanging();
		}
	}

	public final void setDesiredIntervalCount(final int value) {
		// set the values and perform recalculation
		if (this.desiredIntervalCount != value) {
			this.desiredIntervalCount = value;
			recalculate();

			// notify about changes
			this.axis.onScaleChanging();
		}
	}

	public final int getDesiredIntervalCount() {
		return this.desiredIntervalCount;
	}

	public final IntervalType getIntervalType() {
		return this.intervalType;
	}

	public final double getZoomPosition() {
		return this.zoomPosition;
	}

	public final double getZoomSize() {
		return this.zoomSize;
	}

	/**
	 * Has no effect until setZoom has given a size.
	 */
	public final void setZoomPosition(final double value) {
		// perform recalculation
		if (!Double.isNaN(this.zoomSize) && this.zoomPosition != value) {
			this.zoomPosition = value;
			recalculate();

			this.axis.onScaleChanging();
		}
	}

	/** Zoom axe to the specified range. */
	public final void setZoom(final double start, final double size) {
		// perform recalculation
		if (this.zoomPosition != start || this.zoomSize != size) {
			this.zoomPosition = start;
			this.zoomSize = size;
			recalculate();

			this.axis.onScaleChanging();
		}
	}

	/**
	 * Accepts the ends in either order, e.g. (8, 3) zooms to start 3, size 5.
	 */
	public final void zoomToRange(final double start, final double end) {
		setZoom(Math.min(start, end), Math.abs(end - start));
	}

	/**
	 * The factor is relative to the full real size, centred on the visible centre: real 0..100,
	 * centre 50, factor 0.5 gives start 25, size 50.
	 */
	public final void zoomToFactor(final double factor) {
		double zoomCenter = 0.5 * (this.visibleMinimum + this.visibleMaximum);
		double zoomFactor = factor * (this.realMaximum - this.realMinimum);

		setZoom(zoomCenter - (zoomFactor / 2), zoomFactor);
	}

	/** Zoom axe to the specified size around the visible center.
	 * @param size The zoom size.
	 */
	public final void zoomToSize(final double size) {
		double center = 0.5 * (this.visibleMinimum + this.visibleMaximum);

		setZoom(center - (size / 2), size);
	}

	public final void scroll(final double value) {
		// perform recalculation
		setZoomPosition(value);
	}

	/** Zoom axe to the specified range. */
	public final void zoom(final double start, final double size) {
		// perform recalculation
		setZoom(start, size);
	}

	/** Multiplies the visible size by the factor around the visible center. */
	public final void mulZoom(final double factor) {
		ChartArea area = this.axis.getArea();
		if (area != null) {
			area.ensureRefresh();
		}

		double center = (this.visibleMinimum + this.visibleMaximum) / 2;
		double zoomFactor = factor * (this.visibleMaximum - this.visibleMinimum);

		setZoom(center - (zoomFactor / 2), zoomFactor);
	}

	/** Zoom axe to the specified range. */
	public final void zoomRange(final double start, final double end) {
		zoomToRange(start, end);
	}

	/** Zoom axe to the specified size. */
	public final void zoom(double size) {
		zoomToSize(size);
	}

	public final void resetZoom() {
		if (!Double.isNaN(this.zoomPosition) || !Double.isNaN(this.zoomSize)) {
			this.zoomPosition = Double.NaN;
			this.zoomSize = Double.NaN;
			recalculate();

			this.axis.onScaleChanging();
		}
	}

	/**
	 * Visible minimum maps to 0 and maximum to 1, reversed when inverted: visible 10..20 maps 12
	 * to 0.2, or 0.8 inverted.
	 */
	public final double valueToCoefficient(final double value) {
		return (value - this.coefficientOrigin) * this.coefficientFactor;
	}

	public final double coefficientToValue(final double coef) {
		return this.coefficientOrigin + (coef * this.coefficientSpan);
	}

	public final boolean contains(final double value) {
		return ((value >= this.visibleMinimum) && (value <= this.visibleMaximum));
	}

	protected final boolean isAuto() {
		return this.minimumValue == null || this.maximumValue == null;
	}

	protected final void computeRange(final double minimum, final double maximum) {
		this.rangeMinimum = minimum;
		this.rangeMaximum = maximum;
		recalculate();

		// notify the changes
		this.axis.onScaleChanging();
	}

	/**
	 * Order matters: user bounds override the data range, then interval, then margin, then the
	 * zoom clamp, then the coefficients. Always ends with onScaleChanged.
	 */
	protected final void recalculate() {
		// get Series real values
		double minimum = this.rangeMinimum;
		double maximum = this.rangeMaximum;
		double interval = 0;
		int intervalCode = -1;

		ChartArea area = this.axis.getArea();

		int[] helper = new int[2]; // used to handle time itervals
		boolean isDate = this.axis.getValueTypeInternal() == ChartAxis.DATE_TIME;
		boolean indexed = this.axis.isIndexed();
		
		// take user values in account
		minimum = this.minimumValue == null ? minimum : this.minimumValue;
		maximum = this.maximumValue == null ? maximum : this.maximumValue;

		// calculate interval
		interval = (maximum - minimum) / this.desiredIntervalCount;

		// Indexed axes always step by 1 and get no margin.
		if (indexed){
			// custom logic for indexed axis	
			interval = 1;
		} else{
			// is interval custom 
			if (this.intervalValue != null) {
				// interval value is defined by user. so we should simply use it
				interval = this.intervalValue;

				if (isDate) {
					// A user interval with no type is read as milliseconds.
					intervalCode = this.intervalType == null ? IntervalType.Miliseconds.Field : this.intervalType.Field;
				}

			} else {
				// do automatic calculation of interval
				// if source values contain dates, we can calculate interval based on this
				if (isDate) {
					// helper receives the step count and its Calendar unit.
					computeTimeStep(interval, helper);

					interval = helper[0];
					intervalCode = helper[1];

				} else {
					// for general purpose we whould perform auto calculation manually
					interval = roundToNiceStep(interval);
				}
			}
			
			// not full auto mode, perform additional
			if (this.margin != MARGIN_NONE && (this.minimumValue == null || this.maximumValue == null)) {
				// negative values highten abstraction level
				if (this.margin < MARGIN_NONE) {
					// count the point sizes
					if (this.margin == MARGIN_POINT && this.axis.isPrimaryAxis()) {
						// Double.MAX_VALUE means no gap is known, so the bounds stay as they are.
						double gap = area.getMinXDistance();
						if (gap != Double.MAX_VALUE) {
							if (this.minimumValue == null) {
								minimum -= gap;
							}
							
							if (this.maximumValue == null) {
								maximum += gap;
							}
						}
					} else {
						// count the default margins
						if (this.minimumValue == null) {
							// Only automatic bounds are rounded by the interval; user-set bounds
							// stay exact.
							minimum = MathUtils.floorTo(minimum, interval);
						}
	
						if (this.maximumValue == null) {
							maximum = MathUtils.cellingTo(maximum, interval);
						}
					}
				} else {
					// positive margin is an absolute value added on both sides
					minimum -= this.margin;
					maximum += this.margin;
				}
			}
		}

		// calculate visible values
		this.realMinimum = minimum;
		this.realMaximum = maximum;

		if (Double.isNaN(this.zoomSize)) {
			this.visibleMinimum = this.realMinimum;
			this.visibleMaximum = this.realMaximum;
			this.visibleInterval = interval;
			this.intervalCode = intervalCode;

		} else {
			// The window cannot exceed the real range and is clamped inside it: real 0..100,
			// position 90, size 30 gives visible 70..100.
			double size = Math.min(this.realMaximum - this.realMinimum, this.zoomSize);

			this.visibleMinimum = MathUtils.clamp(this.zoomPosition, this.realMinimum, this.realMaximum - size);
			this.visibleMaximum = this.visibleMinimum + size;

			// When zoomed, the interval is always recomputed from the window size, ignoring a user
			// interval.
			if (isDate) {
				computeTimeStep(size / this.desiredIntervalCount, helper);

				this.visibleInterval = helper[0];
				this.intervalCode = helper[1];
			} else {
				// for not-date calculations
				this.visibleInterval = roundToNiceStep(size / this.desiredIntervalCount);
			}
		}

		if (this.inverted) {
			this.coefficientOrigin = this.visibleMaximum;
			this.coefficientSpan = this.visibleMinimum - this.visibleMaximum;
		} else {
			this.coefficientOrigin = this.visibleMinimum;
			this.coefficientSpan = this.visibleMaximum - this.visibleMinimum;
		}
		this.coefficientFactor = 1 / this.coefficientSpan;

		// notify about change of the range
		this.axis.onScaleChanged();
	}

	/** Create new instance of the iterator. This iterator is used to walk over values on the scale. */
	public final IntervalIterator createIterator() {
		if (this.axis.getValueTypeInternal() == ChartAxis.DATE_TIME) {
			// The interval is truncated to int for date steps.
			return new DateIterator(this.visibleMinimum, this.visibleMaximum, (int) this.visibleInterval, this.intervalCode);
		}

		return new NumericIterator(this.visibleMinimum, this.visibleMaximum, this.visibleInterval);
	}

	/** Helper which performs the rounding of the interval to the nice step. */
	private static double roundToNiceStep(double input) {
		// 0) find 10^N that is input is in range: +-10^N
		// 1) then find appropriate 1 | 2 | 2.5 | 5 | 10 number

		double factor = Math.pow(10, Math.floor(Math.log10(input)));
		double scaled = input / factor;

		// finding the nicest appropriate number
		for (double item : NICE_FACTORS) {
			if (scaled <= item) {
				// final result
				return item * factor;
			}
		}

		return input;
	}

	/** Perform smart rounding in time axe. */
	static private void computeTimeStep(double interval, int[] output) {
		// an interval shorter than a millisecond steps by one
		output[0] = 1;
		output[1] = Calendar.MILLISECOND;
		for (int i = UNIT_MILLIS.length - 1; i >= 0; i--) {
			if (interval >= UNIT_MILLIS[i]) {
				output[0] = (int) roundToNiceStep(interval / UNIT_MILLIS[i]);
				output[1] = UNIT_CODES[i];
				break;
			}
		}
	}

	/**
	 * Build iterator that allow to walk over titckets on scale. Pay attention. Next() client code shold call firstly. If
	 * there is no next value Next() will return false.
	 */
	public interface IntervalIterator {
		/**
		 * Returns <CODE>true</CODE> if it is able to set an iterator to the next element.
		 * 
		 * @return <CODE>true</CODE> if iterator has next element, otherwise <CODE>false</CODE>
		 */
		boolean next();

		/** This method returns key value the line label. */
		double current();
	}
	
	/**
	 * Iterator over numeric values.
	 */
	static final class NumericIterator implements IntervalIterator {
		private double current;
		private final double end;
		private final double step;

		/** Initializes a new instance of the NumericIterator class. */
		public NumericIterator(double min, double max, double interval) {
			// Starts on the floored minimum, so the first next() yields the following tick: min
			// 12, interval 5 starts at 10, first tick 15.
			this.current = MathUtils.floorTo(min, interval);
			this.end = max;
			this.step = interval;
		}

		/** Returns current line value. */
		@Override
		public final double current() {
			return this.current;
		}

		@Override
		public final boolean next() {
			this.current += this.step;

			// The end is inclusive here; DateIterator stops before its end.
			return this.current <= this.end;
		}
	}

	static final class DateIterator implements IntervalIterator {
		private final Calendar calendar;
		private final Calendar endCalendar = Calendar.getInstance();
		private final int stepSize;
		private final int unitCode;

		public DateIterator(double minimum, double maximum, int step, int code) {
			final Calendar firstTick = Calendar.getInstance();
			final Calendar input = Calendar.getInstance();

			input.setTimeInMillis((long) minimum);

			// keep only the fields down to the step unit, then move to the next whole unit
			firstTick.clear();
			switch (code) {
				case -1:
					throw new IllegalArgumentException("intervalType");
				case Calendar.MILLISECOND:
					firstTick.set(Calendar.MILLISECOND, input.get(Calendar.MILLISECOND));
				case Calendar.SECOND:
					firstTick.set(Calendar.SECOND, input.get(Calendar.SECOND));
				case Calendar.MINUTE:
					firstTick.set(Calendar.MINUTE, input.get(Calendar.MINUTE));
				case Calendar.HOUR:
					firstTick.set(Calendar.HOUR_OF_DAY, input.get(Calendar.HOUR_OF_DAY));
				case Calendar.DATE:
					firstTick.set(Calendar.DATE, input.get(Calendar.DATE));
				case Calendar.MONTH:
					firstTick.set(Calendar.MONTH, input.get(Calendar.MONTH));
				case Calendar.YEAR:
					firstTick.set(Calendar.YEAR, input.get(Calendar.YEAR));
					break;
			}
			// A truncated start before the minimum is moved up by one whole unit so the first tick
			// stays in range.
			if (firstTick.getTimeInMillis() < minimum) {
				firstTick.add(code, 1);
			}

			this.calendar = firstTick;
			this.endCalendar.setTimeInMillis((long) maximum);

			this.stepSize = step;
			this.unitCode = code;
		}

		public final double current() {
			return this.calendar.getTimeInMillis();
		}

		public final boolean next() {
			this.calendar.add(this.unitCode, this.stepSize);

			return this.calendar.before(this.endCalendar);
		}
	}
}
