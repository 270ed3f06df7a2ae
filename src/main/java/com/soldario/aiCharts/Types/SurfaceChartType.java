package com.soldario.aiCharts.Types;

import android.graphics.PointF;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.Base.View3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Base class for all surface based types.
 */
abstract class SurfaceChartType extends ChartType {
	/** Temporary point. */
	private final PointF tempPoint = new PointF();

	/**
	 * Renders the surface: every cell between two neighbour points is split by the planes and drawn.
	 *
	 * @param args provides necessary rendering arguments.
	 */
	@Override
	public void draw(final ChartRenderArgs args) {
		final PlaneSlicer slicer = new PlaneSlicer();
		final List<ChartPoint> pcache = args.Series.getPointsCache();
		// Index of the last point; an empty cache gives -1, so nothing is drawn.
		final int pointsCount = pcache.size() - 1;
		// four vertices with x, y, z each
		final float[] poly = new float[12];
		// Planes are computed once per draw and shared by every cell. They must be ascending,
		// because the slicer treats each neighbouring pair as one band.
		final float[] planes = computePlanes(args);

		ChartPoint prevPoint = null;
		for (int j = 0; j <= pointsCount; j++) {
			final ChartPoint point = pcache.get(j);

			// The first point only becomes prevPoint, since a cell needs two neighbouring points.
			if (prevPoint != null) {
				// The depth count comes from the current point. The previous point is read at the
				// same z indexes, so it needs at least as many Y values.
				final int seriesLength = point.getY().length;

				// Starting at 1 makes each cell span depth z - 1 to z; a point with a single Y
				// value yields no cells.
				for (int z = 1; z < seriesLength; z++) {
					// Vertices go around the quad (prev z, prev z-1, next z-1, next z), so
					// neighbouring indexes share an edge and vertex i + 2 is opposite vertex i.
					getPoint(args, prevPoint, z, poly, 0);
					getPoint(args, prevPoint, z - 1, poly, 3);
					getPoint(args, point, z - 1, poly, 6);
					getPoint(args, point, z, poly, 9);

					// poly is overwritten for the next cell, so drawPolygon must not keep it.
					slicer.splitPolygon(args, poly, planes);
				}
			}

			prevPoint = point;
		}
	}

	/**
	 * Surface types draw no markers.
	 *
	 * @param args provides necessary rendering arguments.
	 */
	@Override
	public void drawMarkers(final ChartRenderArgs args) {
	}

	@Override
	public void getYRange(final ChartSeries series, final DoubleRange outRange) {
		final ChartArea area = ChartSeries.findArea(series);

		// A 3D mode plots values as height and depth indexes along Z; MODE_NONE swaps the two
		// ranges.
		if (area.getView3D().getMode() != View3D.MODE_NONE) {
			SurfaceChartType.computeYRange(series.getType(), series, outRange);
		} else {
			SurfaceChartType.computeZRange(series.getType(), series, outRange);
		}
	}

	@Override
	public void getZRange(final ChartSeries series, final DoubleRange outRange) {
		final ChartArea area = ChartSeries.findArea(series);

		// Mirror of getYRange, so the two ranges always swap together.
		if (area.getView3D().getMode() != View3D.MODE_NONE) {
			SurfaceChartType.computeZRange(series.getType(), series, outRange);
		} else {
			SurfaceChartType.computeYRange(series.getType(), series, outRange);
		}
	}

	/**
	 * Compute Z min and max values for specific chart series.
	 *
	 * @param series   the series to compute the range for.
	 * @param outRange instance or subclass of DoubleRange - output value of range calculation.
	 */
	public static void computeZRange(final ChartType type, final ChartSeries series, final DoubleRange outRange) {
		final ChartPointCollection chartPoints = series.getPoints();
		final int count = chartPoints.size();

		// Depth spans the Y indexes of the first point, e.g. five values give 0 to 4; an empty
		// series gives 0 to 0.
		if (0 < count) { // for surface chart type - it is Depth
			outRange.set(0, chartPoints.get(0).getY().length - 1);
		} else {
			outRange.set(0, 0);
		}
	}

	/**
	 * Compute Y min and max values for specific chart series.
	 *
	 * @param series   the series to compute the range for.
	 * @param outRange instance or subclass of DoubleRange - output value of range calculation.
	 */
	public static void computeYRange(final ChartType type, final ChartSeries series, final DoubleRange outRange) {
		final ChartPointCollection chartPoints = series.getPoints();
		final int count = chartPoints.size();
		// An empty series leaves outRange untouched.
		if (0 < count) { // for surface chart type - it is Height
			double minimum = Double.MAX_VALUE;
			// Starts from -MAX_VALUE, not MIN_VALUE, which is the smallest positive double.
			double maximum = -Double.MAX_VALUE;

			for (int j = 0; j < count; j++) {
				final ChartPoint point = chartPoints.get(j);
				final double[] y = point.getY();
				for (int i = 0; i < y.length; i++) {
					// NaN fails both comparisons, so it never widens the range.
					if ((y[i] > maximum)) {
						maximum = y[i];
					}

					if ((y[i] < minimum)) {
						minimum = y[i];
					}
				}
			}

			// If every point has an empty Y array, the range is set from MAX_VALUE to -MAX_VALUE.
			outRange.set(minimum, maximum);
		}
	}

	/**
	 * Generate x,y,z coordinates for the specific point (vertex.)
	 *
	 * @param args    provides necessary rendering arguments.
	 * @param point   the source point with coordinates.
	 * @param zIndex  z-index (depth index) for the specific point.
	 * @param out     the vertex array.
	 * @param outZero index of the first coordinate in the array.
	 */
	protected void getPoint(final ChartRenderArgs args, final ChartPoint point, final int zIndex, final float[] out, final int outZero) {
		int ii = outZero;

		// Slot 1 always holds the value the planes cut by: a screen y in 3D, the raw Y value in
		// 2D. computePlanes builds its planes in the same units.
		if (args.is3d) {
			// tempPoint is overwritten on every call.
			args.getPoint(point.getX(), point.getY(zIndex), this.tempPoint);

			out[ii++] = this.tempPoint.x;
			out[ii++] = this.tempPoint.y;
			// Depth is the Z axis width scaled by the index's coefficient on the Z scale.
			out[ii] = (float) (args.ActualZAxis.getBounds().right * args.ActualZAxis.getScale().valueToCoefficient(zIndex));
		} else {
			args.getPoint(point.getX(), zIndex, this.tempPoint);

			out[ii++] = this.tempPoint.x;
			out[ii++] = (float) point.getY(zIndex);
			out[ii] = this.tempPoint.y;
		}
	}

	/**
	 * Compute collection of the planes intervals that required to cut surface polygon.
	 *
	 * @param args provides necessary rendering arguments.
	 */
	protected float[] computePlanes(final ChartRenderArgs args) {
		final List<Double> coefficients = new ArrayList<Double>();
		// Same axis swap as getYRange: values lie on the Y axis in 3D and on the Z axis otherwise.
		final ChartAxis axis = (args.is3d ? args.ActualYAxis : args.ActualZAxis);
		final ChartAxisScale.IntervalIterator iterator = axis.getScale().createIterator();
		do {
			coefficients.add(iterator.current());
		} while (iterator.next());

		coefficients.add(iterator.current());
		final float[] result = new float[coefficients.size()];

		if (args.is3d) {
			for (int j = 0; j < result.length; j++) {
				args.getPoint(0, coefficients.get(j), this.tempPoint);
				result[j] = this.tempPoint.y;
			}
		} else {
			for (int j = 0; j < result.length; j++) {
				result[j] = coefficients.get(j).floatValue();
			}
		}

		// Screen y can fall as values grow, so sorting keeps planes ascending. Plane indexes
		// passed to drawPolygon follow this sorted order.
		Arrays.sort(result);
		return result;
	}

	/**
	 * Draw specific polygon surface that is sliced by planes.
	 *
	 * @param args  the render argument.
	 * @param poly  the array of the polygon points.
	 * @param count the number of the polygon's vertex.
	 * @param plane the plane number (at this plane equal or higher means you have to draw it.)
	 */
	protected abstract void drawPolygon(ChartRenderArgs args, float[] poly, int count, int plane);

	/**
	 * Used to slice polygons with planes.
	 */
	final class PlaneSlicer {
		/** Minimal supported number of points for the input vertex. */
		public static final int VERTICES_MIN_SIZE = 4;

		/** Maximum number of points for the sliced vertex. */
		public static final int VERTICES_MAX_SIZE = 24;

		/** The sliced array of points. */
		private final float[] vertices;

		/** The number o vertex. */
		private int vertexCount = 0;

		/** The temporary vertex for internal calculations and purposes. */
		private float[] tempVertex = new float[3];

		/**
		 * Instantiates a new plane slicer and initialize it.
		 */
		public PlaneSlicer() {
			this(PlaneSlicer.VERTICES_MAX_SIZE);
		}

		/** Instantiates a new plane slicer and initialize it. */
		private PlaneSlicer(final int verticesSize) {
			// drawPolygon calls go to the enclosing chart type.
			this.owner = SurfaceChartType.this;
			// 24 floats hold 8 vertices; clipSegment emits at most 5 per band.
			this.vertices = new float[PlaneSlicer.VERTICES_MAX_SIZE];
		}

		/**
		 * Cuts polygon by specified planes.
		 *
		 * @param args   the render argument.
		 * @param poly   the source polygon
		 * @param planes the planes to cut with array.
		 */
		public final void splitPolygon(final ChartRenderArgs args, final float[] poly, final float[] planes) {
			// The vertex with the largest slot-1 value is the top; on ties the first one wins.
			int maxIndex = 0;
			float max = poly[1];

			final int vertices = poly.length / 3;

			// search the max element
			for (int j = 1; j < vertices; j++) {
				if (poly[j * 3 + 1] > max) {
					max = poly[j * 3 + 1];
					maxIndex = j;
				}
			}

			// Indexes wrap modulo 4, so poly is read as exactly four vertices: right is opposite
			// the top, left precedes it and leftOrig follows it.
			int right = PlaneSlicer.wrapIndex(maxIndex + 2, PlaneSlicer.VERTICES_MIN_SIZE);
			int left = PlaneSlicer.wrapIndex(maxIndex - 1, PlaneSlicer.VERTICES_MIN_SIZE);
			final int leftOrig = PlaneSlicer.wrapIndex(maxIndex + 1, PlaneSlicer.VERTICES_MIN_SIZE);
			int rightOrig = right;

			final float mV = poly[maxIndex * 3 + 1];
			final float rV = poly[rightOrig * 3 + 1];
			final float lV = poly[left * 3 + 1];
			final float loV = poly[leftOrig * 3 + 1];

			int leftTo = left;
			int rightTo = rightOrig;

			// The quad is split along the diagonal from the top to the opposite vertex. For each
			// triangle the lower of the other two vertices is passed last, since clipSegment
			// expects top, middle, bottom.
			if (rV > lV) {
				leftTo = right;
				rightTo = left;
			}

			int leftEnd = leftOrig;

			if (rV > loV) {
				rightOrig = right;
			} else {
				rightOrig = leftOrig;
				leftEnd = right;
			}

			// if all vertices are lying on a same plane
			if (mV == rV && mV == lV && mV == loV) {
				// A flat quad has no edges to cut, so it is drawn whole with its four vertices.
				final float y = mV;
				float min = planes[0];

				for (int j = 1; j < planes.length; j++) {
					final float planeMax = planes[j];

					// min stays planes[0], so this picks the first band whose upper plane is at
					// least y; a y outside the planes draws nothing.
					if (y >= min && y <= planeMax) {
						owner.drawPolygon(args, poly, PlaneSlicer.VERTICES_MIN_SIZE, j);
						break;
					}
				}
			} else {
				// cut right side of the poly
				clipSegment(args, poly, maxIndex, leftTo, rightTo, planes);

				// cut left side of the poly.
				clipSegment(args, poly, maxIndex, rightOrig, leftEnd, planes);
			}
		}

		/**
		 * splits the specified triangle into small sets (quads and triangles) and render it.
		 *
		 * @param args   the args
		 * @param poly   the input polygon
		 * @param maxIdx the max idx
		 * @param popped the index of the popped vertex to cut
		 * @param rightCritical the index of the right critical vertex
		 * @param planes the planes to cut with array.
		 */
		private void clipSegment(final ChartRenderArgs args, final float[] poly, final int maxIdx, final int popped, final int rightCritical, final float[] planes) {
			final int maxIx = maxIdx * 3;
			final int poppedIx = popped * 3;
			final int rightIx = rightCritical * 3;

			final float mV = poly[maxIx + 1];
			final float lV = poly[poppedIx + 1];
			final float loV = poly[rightIx + 1];
			float min = planes[0];

			// Each pair planes[j-1], planes[j] is one band, numbered j for drawPolygon.
			for (int j = 1; j < planes.length; j++) {
				final float max = planes[j];

				// Skips bands lying wholly above or below the triangle.
				if (loV <= max && mV >= min) {
					// The vertex list restarts for each band.
					vertexCount = 0;

					// Example: with planes 0 and 10 and a triangle of bottom 2, middle 8 and top
					// 15, this band yields bottom, the bottom-top cut at 10, the middle-top cut at
					// 10, then middle.
					if (loV >= min) {
						addVertex(poly, rightIx);
					} else {
						if (lV > min) {
							interpolate(poly, rightIx, poly, poppedIx, min, tempVertex, 0);
							addVertex(tempVertex, 0);
						} else {
							interpolate(poly, poppedIx, poly, maxIx, min, tempVertex, 0);
							addVertex(tempVertex, 0);
						}

						interpolate(poly, rightIx, poly, maxIx, min, tempVertex, 0);
						addVertex(tempVertex, 0);
					}

					if (mV < max) {
						addVertex(poly, maxIx);
					} else {
						interpolate(poly, rightIx, poly, maxIx, max, tempVertex, 0);
						addVertex(tempVertex, 0);
					}

					if (lV < min) {
						// with the top inside the band, the top added above closes the polygon
						if (mV > max) {
							interpolate(poly, poppedIx, poly, maxIx, max, tempVertex, 0);
							addVertex(tempVertex, 0);
						}
					} else if (lV > max) {
						interpolate(poly, poppedIx, poly, rightIx, max, tempVertex, 0);
						addVertex(tempVertex, 0);
					} else {
						if (mV > max && lV < max) {
							interpolate(poly, poppedIx, poly, maxIx, max, tempVertex, 0);
							addVertex(tempVertex, 0);
						}

						addVertex(poly, poppedIx);
					}

					owner.drawPolygon(args, this.vertices, this.vertexCount, j);
				}
				min = max;
			}
		}

		/**
		 * Wrap index.
		 *
		 * @param x      the input source index.
		 * @param length the total number of point in the vertex.
		 * @return the wrapped index value.
		 */
		private static int wrapIndex(final int x, final int length) {
			// Java's % keeps the sign of the dividend, so -1 % 4 is -1 and is shifted to 3.
			int i = x % length;
			if (i < 0) {
				i += length;
			}

			return i;
		}

		/**
		 * Interpolate vertex by Y coordinate.
		 *
		 * @param s1        The source vertex
		 * @param offset1   the start coordinate of the vertex inside of the array
		 * @param s2        The source vertex
		 * @param offset2   the start coordinate to be interpolated vertex from
		 * @param yLevel    Y coordinate to interpolate with
		 * @param out       the array to add result vertex
		 * @param outOffset position inside of the out array to start from
		 */
		private static void interpolate(final float[] s1, final int offset1, final float[] s2, final int offset2, final float yLevel, final float[] out, final int outOffset) {
			// Fraction of the way from s1 to s2 at yLevel, e.g. y 2 to 12 at level 10 gives 0.8;
			// the two y values must differ.
			final float cV = (yLevel - s1[offset1 + 1]) / (s2[offset2 + 1] - s1[offset1 + 1]);
			out[0] = s1[offset1] + cV * (s2[offset2] - s1[offset1]);
			out[2] = s1[offset1 + 2] + cV * (s2[offset2 + 2] - s1[offset1 + 2]);
			// y is set exactly to yLevel so the cut lies on the plane despite rounding.
			out[1] = yLevel;
		}

		/**
		 * Adds the vertex to the list.
		 *
		 * @param source The source vertex
		 * @param offset the start coordinate of the vertex inside of the array
		 */
		private void addVertex(final float[] source, final int offset) {
			final float x = source[offset];
			final float y = source[offset + 1];
			final float z = source[offset + 2];

			// There is no bound check; callers keep the count within the 8 vertices of the array.
			int index = 3 * vertexCount;
			vertices[index++] = x;
			vertices[index++] = y;
			vertices[index] = z;
			vertexCount++;
		}

		/** The type the slicer belongs to. */
		private SurfaceChartType owner;
	}
}
