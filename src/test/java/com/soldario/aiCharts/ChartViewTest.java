/*
 * Checks under Robolectric that a ChartView built in code or from XML resources holds the expected
 * areas, series, legends, titles and axes. It also checks that drawing the view through Pictures
 * puts series colours and axis marks at the pixels the series' own transform computes. Further
 * checks cover invalidate notification on point changes, rejection of duplicate series names,
 * palette colours for uncoloured series, and the message drawn on a view with no readable licence
 * file. Each test builds its own view from the shared application context.
 */
package com.soldario.aiCharts;

import static com.soldario.aiCharts.Pictures.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.LayoutInflater;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.IInvalidateListener;
import com.soldario.aiCharts.Types.ChartStackedColumnType;
import com.soldario.aiCharts.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Charts from code and XML, the palette, the licence message. */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {
	/**
	 * Robolectric's application context, used for every view these tests build.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Pixel of a value of a series. */
	@Test
	public void chartFromCodeDrawsColumnsAgainstAxes() {
		final ChartView view = new ChartView(context);
		final ChartArea area = view.addArea();
		final ChartSeries series = new ChartSeries("sales");
		series.setBackColor(Color.RED);
		series.getPoints().addXY(1, 10);
		final ChartPoint tall = series.getPoints().addXY(2, 20);
		series.getPoints().addXY(3, 5);
		view.getSeries().add(series);
		// The black background lets countOther treat anything not black as drawn axis text or
		// marks.
		view.setBackgroundColor(Color.BLACK);

		assertSame(area, view.getAreas().get(0));
		assertEquals(0, view.getLegends().size());
		assertEquals(0, view.getTitles().size());
		assertEquals(0, view.getAnnotations().size());

		// The area, axis bounds and pixel positions below are read after this call, which lays the
		// view out at 400 by 300.
		final Bitmap bitmap = Pictures.draw(view, 400, 300);

		// the tall column reaches from the origin up to 20, the others stop lower
		final PointF top = pixel(series, 2, 20);
		final PointF base = pixel(series, 2, 0);
		// Samples 3 pixels inside each end of the column, so edge pixels don't decide the colour;
		// screen Y grows downward, hence +3 under the top at Y = 20 and -3 above the base at Y =
		// 0.
		assertEquals(Color.RED, bitmap.getPixel((int) top.x, (int) top.y + 3));
		assertEquals(Color.RED, bitmap.getPixel((int) base.x, (int) base.y - 3));
		// At the height just under the tall column's top, the column at X = 1 (value 10) must not
		// be red, since it ends lower.
		assertTrue(bitmap.getPixel((int) pixel(series, 1, 0).x, (int) top.y + 3) != Color.RED);

		// axes with labels left and below the series, grid lines across them
		final ChartAxis yAxis = area.getDefaultYAxis();
		assertTrue(yAxis.getBounds().right <= area.getSeriesBounds().left);
		// Leaves out the 6 pixels next to the series and asks for over 20 non-black pixels in the
		// rest of the Y axis band.
		assertTrue(Pictures.countOther(bitmap, Color.BLACK, yAxis.getBounds().left, yAxis.getBounds().top,
				yAxis.getBounds().right - 6, yAxis.getBounds().bottom) > 20);
		final ChartAxis xAxis = area.getDefaultXAxis();
		assertTrue(Pictures.countOther(bitmap, Color.BLACK, xAxis.getBounds().left, xAxis.getBounds().top + 6,
				xAxis.getBounds().right, xAxis.getBounds().bottom) > 20);
		// The test expects a horizontal grid line at value 15: a 20-wide, 3-high strip at the
		// series' left edge must hold at least 20 grey pixels.
		final int gridY = (int) pixel(series, 1, 15).y;
		assertTrue(Pictures.countGray(bitmap, area.getSeriesBounds().left, gridY - 1, area.getSeriesBounds().left + 20,
				gridY + 2) >= 20);

		// a changed point asks the view to redraw
		final int[] redraws = { 0 };
		// A one-element array lets the anonymous listener change the count.
		view.getChart().addInvalidateListener(new IInvalidateListener() {
			@Override
			public void onInvalidate() {
				redraws[0]++;
			}
		});
		// Changing a point already in the view must reach the chart's listeners.
		tall.setY(25);
		assertTrue(redraws[0] > 0);

		try {
			// A second series named "sales" is rejected with IllegalArgumentException, and the
			// list keeps its one series.
			view.getSeries().add(new ChartSeries("sales"));
			fail("duplicate name");
		} catch (IllegalArgumentException expected) {
			assertEquals(1, view.getSeries().size());
		}
	}

	/**
	 * Expected content of R.xml.chart, shared by the resource-id constructor and the inflated
	 * layout.
	 */
	private static void assertChartFromXml(final ChartView view) {
		assertEquals("main", view.getAreas().get(0).getName());
		assertNotNull(view.getLegends().get("legend"));
		assertEquals("Monthly sales", view.getTitles().get(0).getText());

		final ChartSeries south = view.getSeries().get("South");
		assertEquals(6, south.getPoints().size());
		// First Y value of the fourth point (index 3); delta 0 means it must match exactly.
		assertEquals(8, south.getPoints().get(3).getY(0), 0);
		assertEquals(0xFF40C040, south.getBackColor());
		assertEquals(0.6f, south.getAttribute(ChartType.POINT_WIDTH), 0);
		assertTrue(view.getSeries().get("North").getShowLabel());
		assertEquals(2.0, view.getAreas().get(0).getDefaultYAxis().getScale().getInterval(), 0);
		assertEquals(false, view.getAreas().get(0).getDefaultXAxis().getGridVisible());
	}

	@Test
	public void chartFromXmlByIdByLayoutAndBySetChart() {
		assertChartFromXml(new ChartView(context, R.xml.chart));
		assertChartFromXml((ChartView) LayoutInflater.from(context).inflate(R.layout.activity_main, null));

		final ChartView view = new ChartView(context);
		// setChart loads a resource into an existing view, here one with two areas.
		view.setChart(R.xml.chart_types);
		assertEquals(2, view.getAreas().size());
		final ChartSeries stacked = view.getSeries().get("stacked");
		assertTrue(stacked.getType() instanceof ChartStackedColumnType);
		assertEquals("second", stacked.getArea());
		assertEquals(3, view.getSeries().get("random").getPoints().size());
		assertEquals(ChartLegend.Dock.Right, view.getLegends().get(0).getDock());
		assertEquals(ChartAxis.Position.Right, view.getAreas().get(1).getDefaultYAxis().getPosition());

		try {
			// A resource with an unrecognised element must fail with a RuntimeException whose
			// message says so.
			view.setChart(R.xml.chart_unknown_tag);
			fail("unknown tag");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("unknown tag"));
		}
	}

	@Test
	public void seriesWithoutColourTakeThePalette() {
		final ChartView view = new ChartView(context);
		view.addArea();
		final ChartSeries first = new ChartSeries("a");
		final ChartSeries second = new ChartSeries("b");
		first.getPoints().addXY(1, 10);
		second.getPoints().addXY(1, 10);
		view.getSeries().add(first);
		view.getSeries().add(second);

		Bitmap bitmap = Pictures.draw(view, 300, 200);
		// Neither series sets a colour, so the test expects the second one drawn in Rainbow's
		// colour at index 1.
		assertTrue(Pictures.count(bitmap, ChartPalette.Rainbow.getColor(1)) > 100);

		// After setPalette, blue and green must each cover over 100 pixels, one per series.
		view.setPalette(new ChartPalette(Color.BLUE, Color.GREEN));
		bitmap = Pictures.draw(view, 300, 200);
		assertTrue(Pictures.count(bitmap, Color.BLUE) > 100);
		assertTrue(Pictures.count(bitmap, Color.GREEN) > 100);
	}

	@Test
	public void licenceMessageIsDrawnOverTheChartWithoutLicence() throws Exception {
		final ChartView view = new ChartView(context);
		// No area or series is added, so any drawn pixel comes from the licence message.
		final Bitmap bitmap = Pictures.draw(view, 400, 300);

		// the message is drawn in half transparent white and black, and nothing else is on the chart
		int drawn = 0;
		// Counts pixels that are not fully transparent (value 0).
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 400; x++) {
				drawn += bitmap.getPixel(x, y) != 0 ? 1 : 0;
			}
		}
		assertTrue(drawn > 1000);

		// a licence file that cannot be read counts as none: the same message is drawn
		final File file = new File(new File(ChartViewTest.class.getResource("/robolectric.properties").toURI())
				.getParentFile(), "assets/license.lic");
		final byte[] noise = new byte[300];
		// A fixed seed gives the same 300 bytes on every run.
		new Random(1).nextBytes(noise);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), noise);
		try {
			// A fresh view must draw a bitmap identical to the one drawn with no file.
			assertTrue(bitmap.sameAs(Pictures.draw(new ChartView(context), 400, 300)));
		} finally {
			// Deleting in finally keeps the file from reaching later tests.
			file.delete();
		}
	}
}
