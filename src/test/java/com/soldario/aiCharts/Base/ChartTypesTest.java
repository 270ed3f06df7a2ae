package com.soldario.aiCharts.Base;

import static com.soldario.aiCharts.Pictures.addSeries;
import static com.soldario.aiCharts.Pictures.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Pictures;
import com.soldario.aiCharts.Drawable.ChartSeriesDrawable;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartColumnType;
import com.soldario.aiCharts.Types.ChartStackedColumnType;
import com.soldario.aiCharts.Types.ChartTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chart types, point labels and markers, series drawables. */
@RunWith(RobolectricTestRunner.class)
public class ChartTypesTest {
	private final ChartView view = new ChartView(RuntimeEnvironment.getApplication());

	private Bitmap draw() {
		view.setBackgroundColor(Color.BLACK);
		// the licence message lies across the middle: the checks look above and below it
		return Pictures.draw(view, 400, 300);
	}

	/** Width of the run of a colour along a row through x. */
	private static int runWidth(final Bitmap bitmap, final int color, final int x, final int y) {
		int left = x;
		int right = x;
		while (left > 0 && bitmap.getPixel(left - 1, y) == color) {
			left--;
		}
		while (right < bitmap.getWidth() - 1 && bitmap.getPixel(right + 1, y) == color) {
			right++;
		}
		return bitmap.getPixel(x, y) == color ? right - left + 1 : 0;
	}

	@Test
	public void typesByNameAndClassShareOneInstance() {
		assertTrue(ChartTypes.getDefault() instanceof ChartColumnType);
		assertSame(ChartTypes.get(ChartStackedColumnType.class), ChartTypes.get("StackedColumn"));
		assertEquals("stackedcolumn", ChartTypes.get(ChartStackedColumnType.class).getName());
		assertNull(ChartTypes.get("no such type"));

		final ChartSeries series = new ChartSeries("s");
		series.setType(ChartStackedColumnType.class);
		assertSame(ChartTypes.get("stackedcolumn"), series.getType());

		// an area draws together only types that agree on each of their kinds
		final ChartType rotated = new ChartColumnType() {
			{
				m_flags |= FLAG_ROTATED;
			}
		};
		assertTrue(series.getType().isCompatible(ChartTypes.getDefault()));
		assertFalse(rotated.isCompatible(ChartTypes.getDefault()));
	}

	@Test
	public void columnsStandSideBySideAndPointWidthSetsTheirWidth() {
		view.addArea();
		final ChartSeries red = addSeries(view, "red", Color.RED, 10, 10);
		final ChartSeries blue = addSeries(view, "blue", Color.BLUE, 10, 10);
		addSeries(view, "green", Color.GREEN, 10, 10);
		red.setAttribute(ChartType.POINT_WIDTH, 0.3f);
		blue.setAttribute(ChartType.POINT_WIDTH, 0.9f);
		final Bitmap bitmap = draw();

		// three equal slots centred on X, each column fills its point-width of its slot, centred in it
		final int y = (int) pixel(red, 1, 2).y;
		final double unit = pixel(red, 2, 2).x - pixel(red, 1, 2).x;
		final int[] colors = { Color.RED, Color.BLUE, Color.GREEN };
		final float[] widths = { 0.3f, 0.9f, 0.8f };
		for (int i = 0; i < 3; i++) {
			final float center = pixel(red, 1 + (i - 1) / 3.0, 2).x;
			final double half = widths[i] / 3 * unit / 2;
			assertEquals(2 * half, runWidth(bitmap, colors[i], (int) center, y), 2);
			assertEquals(colors[i], bitmap.getPixel((int) (center - half + 2), y));
			assertEquals(colors[i], bitmap.getPixel((int) (center + half - 2), y));
		}
	}

	@Test
	public void stackedColumnsStackAndStackGroupsStandSideBySide() {
		view.addArea();
		final ChartSeries bottom = addSeries(view, "bottom", Color.RED, 10);
		final ChartSeries top = addSeries(view, "top", Color.BLUE, 5);
		final ChartSeries under = addSeries(view, "under", Color.YELLOW, -3);
		final ChartSeries other = addSeries(view, "other", Color.GREEN, 8);
		bottom.setType(ChartStackedColumnType.class);
		// an instance of its own stacks with the shared one of its class
		top.setType(new ChartStackedColumnType());
		under.setType(ChartStackedColumnType.class);
		other.setType(ChartStackedColumnType.class);
		other.setAttribute(ChartType.INTERNAL_STACK_GROUP, "second");
		// a group is known by its name
		final ChartSeries more = addSeries(view, "more", Color.MAGENTA, 4);
		more.setType(ChartStackedColumnType.class);
		more.setAttribute(ChartType.INTERNAL_STACK_GROUP, new String("second"));
		Bitmap bitmap = draw();

		// the first group stands left of the second, its top series on its bottom one, the
		// negative one under the origin
		final int left = (int) pixel(bottom, 0.8, 0).x;
		final int right = (int) pixel(bottom, 1.2, 0).x;
		assertEquals(Color.RED, bitmap.getPixel(left, (int) pixel(bottom, 1, 9).y));
		assertEquals(Color.BLUE, bitmap.getPixel(left, (int) pixel(bottom, 1, 13).y));
		assertEquals(Color.YELLOW, bitmap.getPixel(left, (int) pixel(bottom, 1, -2).y));
		assertEquals(Color.GREEN, bitmap.getPixel(right, (int) pixel(bottom, 1, 3).y));
		assertTrue(bitmap.getPixel(right, (int) pixel(bottom, 1, 13).y) != Color.GREEN);
		assertEquals(Color.MAGENTA, bitmap.getPixel(right, (int) pixel(bottom, 1, 10).y));
		// the axis reaches the top and the bottom of the stack
		final ChartAxisScale scale = view.getAreas().get(0).getDefaultYAxis().getScale();
		assertEquals(15, scale.getRealMaximum(), 0);
		assertEquals(-5, scale.getRealMinimum(), 0); // -3, down to the interval

		// a changed value moves the stack above it
		bottom.getPoints().get(0).setY(58);
		bitmap = draw();
		assertEquals(63, top.getYRange().Maximum, 0);
		assertTrue(scale.getRealMaximum() >= 63);
		assertEquals(Color.BLUE, bitmap.getPixel(left, (int) pixel(bottom, 1, 62).y));
	}

	@Test
	public void labelsAndMarkersAreDrawnAtThePoints() {
		view.addArea();
		final ChartSeries series = addSeries(view, "s", Color.RED, 17, 20);
		series.setMarkerDrawable(new ColorDrawable(Color.BLUE));
		series.setMarkerSize(new Point(12, 12));
		final ChartPoint point = series.getPoints().get(0);
		point.setShowLabel(true);
		point.setLabelFormat("value {1}");
		point.setLabelBackground(new ColorDrawable(Color.GREEN));
		point.setLabelPadding(6);
		point.setHLabelAlignment(Alignment.Far);
		point.setVLabelAlignment(Alignment.Far);
		point.setLabelAngle(90f);
		Bitmap bitmap = draw();

		final PointF at = pixel(series, 1, 17);
		// the marker is centred on the point
		assertEquals(144, Pictures.count(bitmap, Color.BLUE, (int) at.x - 8, (int) at.y - 8,
				(int) at.x + 8, (int) at.y + 8), 30);
		// the label's background lies right of and below the marker, turned upright by its angle
		Rect green = bounds(bitmap, Color.GREEN);
		assertEquals(at.x + 6, green.left, 2);
		assertEquals(at.y + 6, green.top, 2);
		assertTrue(green.height() > 2 * green.width());
		// the second point has no label and no background
		assertEquals(0, Pictures.count(bitmap, Color.GREEN, (int) pixel(series, 2, 20).x, 0, 400, 300));

		// turned the other way, it is as upright
		point.setLabelAngle(-90f);
		bitmap = draw();
		green = bounds(bitmap, Color.GREEN);
		assertEquals(at.x + 6, green.left, 2);
		assertTrue(green.height() > 2 * green.width());
	}

	/** Bounds of the pixels of a colour. */
	private static Rect bounds(final Bitmap bitmap, final int color) {
		final Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					bounds.union(x, y);
				}
			}
		}
		return bounds;
	}

	@Test
	public void seriesDrawableAndIconDrawableDrawTheSeries() {
		view.addArea();
		final ChartSeries series = addSeries(view, "s", Color.RED, 10, 20);
		final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		final ChartSeriesDrawable drawable = new ChartSeriesDrawable(series);
		drawable.setBounds(0, 0, 100, 100);
		drawable.draw(canvas);
		assertTrue(Pictures.count(bitmap, Color.RED) > 1000);

		bitmap.eraseColor(Color.BLACK);
		final ChartSeries.IconDrawable icon = new ChartSeries.IconDrawable(series);
		icon.setBounds(0, 0, 10, 10);
		icon.draw(canvas);
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		assertEquals(Color.BLACK, bitmap.getPixel(20, 20));
	}
}
