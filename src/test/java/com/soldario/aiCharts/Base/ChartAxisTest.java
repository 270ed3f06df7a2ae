package com.soldario.aiCharts.Base;

import static com.soldario.aiCharts.Pictures.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.soldario.aiCharts.ChartGestureListener;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.aiCharts.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.time.Duration;

/** Axes, zoom and pan, polar charts. */
@RunWith(RobolectricTestRunner.class)
public class ChartAxisTest {
	private final ChartView view = new ChartView(RuntimeEnvironment.getApplication());
	private final ChartArea area = view.addArea();
	private final ChartSeries series = new ChartSeries("s");

	private Bitmap draw() {
		view.setBackgroundColor(Color.BLACK);
		return Pictures.draw(view, 400, 300);
	}

	private void addPoints(final double... values) {
		series.setBackColor(Color.RED);
		for (int i = 0; i < values.length; i++) {
			series.getPoints().addXY(i + 1, values[i]);
		}
		view.getSeries().add(series);
	}

	@Test
	public void rangesIntervalsInversionOriginAndPositions() {
		addPoints(3, 17, 8);
		final ChartAxisScale y = area.getDefaultYAxis().getScale();
		final ChartAxisScale x = area.getDefaultXAxis().getScale();
		draw();

		// automatic: Y from the origin, rounded out to the interval; X widened by the point gap
		assertEquals(0, y.getRealMinimum(), 0);
		assertEquals(20, y.getRealMaximum(), 0);
		assertEquals(5, y.getVisibleInterval(), 0);
		assertEquals(1 - 0.4 - 1, x.getRealMinimum(), 1e-6);
		assertEquals(3 + 0.4 + 1, x.getRealMaximum(), 1e-6);

		y.setRange(0, 50);
		y.setInterval(10.0);
		assertEquals(50, y.getVisibleMaximum(), 0);
		assertEquals(10, y.getVisibleInterval(), 0);
		y.setMaximum(null);
		y.setMinimum(-10.0);
		draw();
		assertEquals(-10, y.getVisibleMinimum(), 0);
		assertEquals(20, y.getVisibleMaximum(), 0);

		// inverted: high values at the bottom, columns hang from the top
		y.setInverted(true);
		Bitmap bitmap = draw();
		final Rect bounds = area.getSeriesBounds();
		assertTrue(area.getDefaultYAxis().isInverted());
		assertEquals(bounds.bottom, pixel(series, 2, 20).y, 1);
		assertEquals(Color.RED, bitmap.getPixel((int) pixel(series, 2, 0).x, (int) pixel(series, 2, 15).y));
		y.setInverted(false);

		// origin: a column stands between the origin and its value
		area.getDefaultYAxis().setOrigin(12);
		bitmap = draw();
		assertEquals(Color.RED, bitmap.getPixel((int) pixel(series, 1, 0).x, (int) pixel(series, 1, 11).y));
		assertNotEquals(Color.RED, bitmap.getPixel((int) pixel(series, 1, 0).x, (int) pixel(series, 1, 14).y));
		assertNotEquals(Color.RED, bitmap.getPixel((int) pixel(series, 1, 0).x, (int) pixel(series, 1, 1).y));

		// positions
		area.getDefaultYAxis().setPosition(ChartAxis.Position.Right);
		area.getDefaultXAxis().setPosition(ChartAxis.Position.Top);
		draw();
		assertTrue(area.getDefaultYAxis().getBounds().left >= area.getSeriesBounds().right);
		assertTrue(area.getDefaultXAxis().getBounds().bottom <= area.getSeriesBounds().top);
		area.getDefaultYAxis().setPosition(ChartAxis.Position.VerticalCenter);
		draw();
		assertEquals(area.getSeriesBounds().centerX(), area.getDefaultYAxis().getBounds().right);
	}

	@Test
	public void dateAxisGetsCalendarIntervalsAndItsFormat() {
		// ticks start on whole units of this zone, whose epoch lies at 05:30 in the morning
		final TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			dateTicks();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void dateTicks() {
		final Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.MARCH, 1, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		series.setBackColor(Color.RED);
		for (int i = 0; i < 10; i++) {
			series.getPoints().addXY(day.getTimeInMillis(), i);
			day.add(Calendar.DATE, 1);
		}
		view.getSeries().add(series);

		final ChartAxis axis = area.getDefaultXAxis();
		final ArrayList<Object> labelled = new ArrayList<Object>();
		axis.setValueType(ChartAxis.DATE_TIME);
		axis.setFormat(new Format() {
			@Override
			public StringBuffer format(final Object value, final StringBuffer out, final FieldPosition position) {
				labelled.add(((Date) value).clone());
				return out.append("d");
			}

			@Override
			public Object parseObject(final String source, final ParsePosition position) {
				return null;
			}
		});
		draw();

		assertEquals(ChartAxisScale.IntervalType.Days, axis.getScale().getVisibleIntervalType());
		assertWholeHours(labelled, 0, 0);

		// an afternoon steps by whole hours of the afternoon
		series.getPoints().clear();
		day.set(2026, Calendar.MARCH, 1, 17, 0, 0);
		series.getPoints().addXY(day.getTimeInMillis(), 1);
		day.set(Calendar.HOUR_OF_DAY, 20);
		series.getPoints().addXY(day.getTimeInMillis(), 1);
		labelled.clear();
		draw();
		assertEquals(ChartAxisScale.IntervalType.Hours, axis.getScale().getVisibleIntervalType());
		assertWholeHours(labelled, 12, 23);

		// twenty years step by years, and a lone point still gets its ticks
		day.set(2046, Calendar.MARCH, 1);
		series.getPoints().addXY(day.getTimeInMillis(), 1);
		draw();
		assertEquals(ChartAxisScale.IntervalType.Years, axis.getScale().getVisibleIntervalType());
		series.getPoints().clear();
		series.getPoints().addXY(day.getTimeInMillis(), 1);
		draw();
	}

	/** Each of the ticks, two at least, falls on a whole hour between two hours of the day. */
	private static void assertWholeHours(final List<Object> ticks, final int from, final int to) {
		assertTrue(ticks.size() >= 2);
		for (final Object value : ticks) {
			final Calendar tick = Calendar.getInstance();
			tick.setTime((Date) value);
			assertTrue(tick.get(Calendar.HOUR_OF_DAY) >= from && tick.get(Calendar.HOUR_OF_DAY) <= to);
			assertEquals(0, tick.get(Calendar.MINUTE));
		}
	}

	@Test
	public void stripLinesAndScrollBarThumbWhileZoomed() {
		addPoints(10, 20, 10, 20);
		final ChartAxisStripLine strip = new ChartAxisStripLine();
		strip.setStart(2);
		strip.setEnd(4);
		strip.setColor(Color.BLUE);
		area.getDefaultYAxis().getStripLines().add(strip);
		area.getDefaultXAxis().getScrollBar().setEnabled(true);
		Bitmap bitmap = draw();

		// the strip spans the series bounds between its values, below the columns
		assertEquals(Color.BLUE, bitmap.getPixel(area.getSeriesBounds().left + 2, (int) pixel(series, 1, 3).y));
		assertEquals(Color.RED, bitmap.getPixel((int) pixel(series, 1, 3).x, (int) pixel(series, 1, 3).y));
		final Rect axis = new Rect(area.getDefaultXAxis().getBounds());
		final int noThumb = Pictures.count(bitmap, Color.WHITE, axis.left, axis.bottom - 5, axis.right, axis.bottom);

		// zoomed, the X axis shows the thumb under its labels and columns outside are gone
		area.getDefaultXAxis().getScale().zoomToRange(1.5, 3.5);
		bitmap = draw();
		final Rect zoomed = area.getDefaultXAxis().getBounds();
		assertTrue(zoomed.height() > axis.height());
		assertTrue(Pictures.count(bitmap, Color.WHITE, zoomed.left, zoomed.bottom - 5, zoomed.right, zoomed.bottom) > noThumb + 100);
		assertEquals(1.5, area.getDefaultXAxis().getScale().getVisibleMinimum(), 0);
		assertNotEquals(Color.RED, bitmap.getPixel(area.getSeriesBounds().left + 1, (int) pixel(series, 1, 5).y));

		// a vertical thumb shorter than its minimum grows to it
		area.getDefaultYAxis().getScrollBar().setEnabled(true);
		area.getDefaultYAxis().getScale().zoomToRange(10, 10.01);
		draw();
		assertEquals(5, area.getDefaultYAxis().getScrollBar().getThumb().getBounds().height());
	}

	private void touch(final int action, final long downTime, final long time, final float x) {
		final MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 150, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags from x 300 to 200 in 300 ms. */
	private void drag() {
		final long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 300);
		touch(MotionEvent.ACTION_MOVE, down, down + 100, 250);
		touch(MotionEvent.ACTION_MOVE, down, down + 200, 200);
		touch(MotionEvent.ACTION_UP, down, down + 300, 200);
	}

	@Test
	public void zoomAndDragAndFlingMoveTheVisibleRange() {
		addPoints(5, 6, 7, 8, 9, 10, 11, 12);
		// a fling runs on the view's message queue, which a view gets in a window
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
		draw();
		final ChartAxisScale scale = area.getDefaultXAxis().getScale();
		scale.zoomToRange(2, 4);
		assertEquals(2, scale.getVisibleSize(), 0);
		// a listener made with a mask keeps to it, and panning set beside it leaves it in place
		view.setGestureDetector(new ChartGestureListener(view, ChartGestureListener.VERTICAL_PANNING_FLAG));
		view.setPanning(ChartView.PANNING_HORIZONTAL);
		drag();
		assertEquals(2, scale.getVisibleMinimum(), 0);
		view.setGestureDetector((GestureDetector) null);
		view.setPanning(ChartView.PANNING_HORIZONTAL);

		// dragging to the left shows later values
		drag();
		final double dragged = scale.getVisibleMinimum();
		assertTrue(dragged > 2);
		assertEquals(2, scale.getVisibleSize(), 1e-9);

		// a fling keeps moving it after the finger is gone
		final long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 300);
		touch(MotionEvent.ACTION_MOVE, down, down + 10, 250);
		touch(MotionEvent.ACTION_MOVE, down, down + 20, 150);
		touch(MotionEvent.ACTION_UP, down, down + 30, 50);
		final double released = scale.getVisibleMinimum();
		// the animation posts itself step by step while time goes on
		for (int i = 0; i < 10; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(scale.getVisibleMinimum() > released);
	}

	/** A caller's own chart type on a circle: a dot at each point. */
	public static final class DotsType extends ChartType {
		@Override
		public CoordinateSystem getRequiredCoordinateSystem() {
			return CoordinateSystem.Polar;
		}

		@Override
		public void draw(final ChartRenderArgs args) {
			final Paint paint = new Paint();
			final PointF at = new PointF();
			paint.setColor(args.Series.getBackColor());
			for (final ChartPoint point : args.Series.getPointsCache()) {
				args.getPoint(point.getX(), point.getY(0), at);
				args.Canvas.drawCircle(at.x, at.y, 4, paint);
			}
		}
	}

	@Test
	public void polarTypeIsDrawnOnACircularAxisWithGrid() {
		addPoints(10, 10, 10, 10);
		series.setType(DotsType.class);
		final Bitmap bitmap = draw();

		assertEquals(CoordinateSystem.Polar, area.getCoordinateSystem());
		final Rect bounds = area.getSeriesBounds();
		assertEquals(bounds.width(), bounds.height());
		final PointF dot = pixel(series, 2, 10);
		assertEquals(Color.RED, bitmap.getPixel((int) dot.x, (int) dot.y));
		// a pixel turns back into the values that it shows
		assertEquals(2, ChartTransform.create(series).getX(dot.x, dot.y), 1e-3);
		assertEquals(10, ChartTransform.create(series).getY(dot.x, dot.y), 1e-3);
		// the circle of the X axis, its spokes and the Y axis' rings
		assertTrue(Pictures.countOther(bitmap, Color.BLACK, bounds.centerX() - 2, bounds.top - 1, bounds.centerX() + 2,
				bounds.top + 2) > 0);
		assertTrue(Pictures.countGray(bitmap, bounds.left, bounds.top, bounds.right, bounds.bottom) > 200);
		assertTrue(Pictures.countOther(bitmap, Color.BLACK, 0, 0, bounds.left - 2, 300) > 20);
	}
}
