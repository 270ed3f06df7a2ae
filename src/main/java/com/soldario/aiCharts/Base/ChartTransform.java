package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Optimized transform of points to and from values axes. 
 *
 */
public abstract class ChartTransform {

	/**
	 * Converts point in (X, Y) of graph to the X-coordinate of value axes.
	 * 
	 * @param xCoordinate the x.
	 * @param yCoordinate the y.
	 * @return the x coordinate.
	 */
	public abstract double getX(float xCoordinate, float yCoordinate);

	/**
	 * Converts point in (X, Y) of graph to the Y-coordinate of value axes.
	 * 
	 * @param x the x.
	 * @param y the y.
	 * @return the y coordinate.
	 */
	public abstract double getY(float x, float y);

	/**
	 * Converts (X, Y) of axes point to graph coordinates.
	 * Converts X and Y from values of axis to coordinates of graph, within specified {@link Rect} 
	 *  
	 * @param xValue the x.
	 * @param yValue the y.
	 * @param point the point.
	 */
	public abstract void getPoint(double xValue, double yValue, PointF point);

	/**
	 * Creates default transformations with associated axes declarations.
	 * 
	 * @param area the area.
	 * @return the chart transformer.
	 */
	public static ChartTransform create(ChartArea area) {
		// Uses the area's default axes, so series rotation is not applied here.
		return create(
			area.getCoordinateSystem(), 
			area.getSeriesBounds(),
			area.getDefaultXAxis(),
			area.getDefaultYAxis());
	}
	
	/**
	 * Creates transformer with specified {@link ChartSeries}.
	 * 
	 * @param series the series.
	 * @return the chart transformer.
	 */
	public static ChartTransform create(final ChartSeries series) {
		final ChartArea area;
		
		// The series must be bound to an area; a null area throws NullPointerException here. The
		// actual axes honor a rotated type.
		return create(
			(area = series.getChartArea()).getCoordinateSystem(), 
			area.getSeriesBounds(), 
			series.getActualXAxis(), 
			series.getActualYAxis());
	}
	
	/**
	 * Create transformer for specified parameters.
	 * 
	 * @param coordinateSystem the coordinate system.
	 * @param bounds the bounds.
	 * @param xAxis the x axis.
	 * @param yAxis the y axis.
	 * @return the chart transformer.
	 */
	public static ChartTransform create(CoordinateSystem coordinateSystem, Rect bounds, ChartAxis xAxis, ChartAxis yAxis) {
		// A null coordinate system throws. Any other unlisted system gets a transform that returns
		// zeros. For Polar, the X axis is the angle and the Y axis is the radius.
		switch(coordinateSystem) {
			case Polar: 
				return new PolarTransform(
					bounds,
					xAxis.getScale(),
					yAxis.getScale());

			case Cartesian: 
				return new CartesianTransform(
					bounds, 
					xAxis.getScale(),
					yAxis.getScale());

			default:
				return new EmptyTransform();
		}
	}
	
	/**
	 * Empty transform. Returns zero data
	 */
	static final class EmptyTransform extends ChartTransform {
		/**
		 * Every value maps to 0, and getPoint leaves the point unchanged.
		 */
		public final double getX(float xCoordinate, float yCoordinate) {
			return 0; 
		}

		public final double getY(float xCoordinate, float yCoordinate) {
			return 0;
		}
		
		public final void getPoint(double xValue, double yValue, PointF point) {
			/* N/A */
		}
	}
	
	/**
	 * Polar transform.
	 */
	static final class PolarTransform extends ChartTransform {
		private final float centerX, centerY, radius;
		private final ChartAxisScale radiusStrip;
		private final ChartAxisScale angleStrip;
		
		PolarTransform(Rect bounds, ChartAxisScale angleStrip, ChartAxisScale radiusStrip) {
			this.centerX = bounds.centerX();
			this.centerY = bounds.centerY();
			// Half the smaller side, so the full circle fits inside the bounds.
			this.radius = 0.5f * Math.min(bounds.width(), bounds.height());
			this.angleStrip = angleStrip;
			this.radiusStrip = radiusStrip;
		}

		public final double getY(float x, float y) {
			double dx = x - centerX;
			double dy = y - centerY;
			
			return radiusStrip.coefficientToValue(Math.sqrt(dx * dx + dy * dy) / radius);
		}

		public final double getX(float x, float y) {
			// The inverse of getPoint: a whole turn from the top is one coefficient.
			double coefficient = (Math.atan2(y - centerY, x - centerX) + Math.PI / 2) / (2 * Math.PI);  
			
			return angleStrip.coefficientToValue(coefficient < 0 ? coefficient + 1 : coefficient);
		}
		
		public final void getPoint(double xValue, double yValue, PointF point) {
			// Angle 0 starts at the top, and with screen Y growing down it runs clockwise. A
			// coefficient of 0.25 gives 0 rad, which points right.
			float angle = (float)(-Math.PI / 2 + (2 * Math.PI) * angleStrip.valueToCoefficient(xValue));
			float r = (float)radiusStrip.valueToCoefficient(yValue);
			
			// A radius coefficient of 1 reaches the edge of the circle; 0 is the center.
			point.x = centerX + (FloatMath.cos(angle) * r) * radius;
			point.y = centerY + (FloatMath.sin(angle) * r) * radius;
		}
		
		/**
		 * Converts a value of the angle axis to an angle in radians, starting from the top.
		 * 
		 * @param angleStrip the angle scale.
		 * @param angleValue the angle value.
		 * @return the float
		 */
		public static float toAngle(final ChartAxisScale angleStrip, final double angleValue) {
			// Must match the angle formula in getPoint so icons and labels line up with plotted
			// points.
			return (float)(-Math.PI / 2 + (2 * Math.PI) * angleStrip.valueToCoefficient(angleValue));
		}
	}
	
	/**
	 * Cartesian transform.
	 */
	static final class CartesianTransform extends ChartTransform {
		private final float left, width, bottom, negatedHeight;
		private final ChartAxisScale xAxis;
		private final ChartAxisScale yAxis;
		
		CartesianTransform(Rect bounds, ChartAxisScale xAxis, ChartAxisScale yAxis) {
			this.xAxis = xAxis;
			this.yAxis = yAxis;
			this.left = bounds.left;
			this.width = bounds.width();
			this.bottom = bounds.bottom;
			// The height is negated so larger values move up the screen. With top 10 and bottom
			// 110, y = 60 gives (60 - 110) / -100 = 0.5.
			this.negatedHeight = -bounds.height();
		}
		
		public final double getY(float x, float y) {
			return yAxis.coefficientToValue((y - bottom) / negatedHeight);
		}

		public final double getX(float x, float y) {
			// Zero-width bounds give an infinite or NaN coefficient; float division does not
			// throw.
			return xAxis.coefficientToValue((x - left) / width);
		}

		public final void getPoint(double xValue, double yValue, PointF point) {
			// Inverse of getX/getY: coefficient 0 lands on the left and bottom edges, and 1 on the
			// right and top.
			point.x = (float)(this.left + (this.xAxis.valueToCoefficient(xValue) * this.width));
			point.y = (float)(this.bottom + (this.yAxis.valueToCoefficient(yValue) * this.negatedHeight));
		}
	}
}
