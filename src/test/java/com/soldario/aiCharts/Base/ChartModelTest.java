/*
 * Tests of the chart model without drawing: point order in a series, unique names, collection
 * change events, palette colours, label formatting and series ranges. Most build a ChartEngine or
 * ChartSeries directly, change it, and read back cached or derived values.
 */
package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chart model: points, names, palette, labels and ranges. */
@RunWith(RobolectricTestRunner.class)
public class ChartModelTest {
	/**
	 * Copies the X values in list order so they can be compared with an expected sorted array.
	 */
	private static double[] xs(final List<ChartPoint> points) {
		final double[] result = new double[points.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = points.get(i).getX();
		}
		return result;
	}

	@Test
	public void pointsStaySortedByXThroughSingleAndBulkChanges() {
		final ChartSeries series = new ChartSeries("s");
		final ChartPointCollection points = series.getPoints();

		// The points are added out of X order, yet the cache reads back sorted.
		points.addXY(3, 30);
		final ChartPoint one = points.addXY(1, 10);
		points.addXY(2, 20);
		org.junit.Assert.assertArrayEquals(new double[] { 1, 2, 3 }, xs(series.getPointsCache()), 0);
		assertSame(series, one.getSeries());

		// Changing X re-sorts the point, moving X 1 (now 5) from first to last.
		one.setX(5);
		org.junit.Assert.assertArrayEquals(new double[] { 2, 3, 5 }, xs(series.getPointsCache()), 0);

		points.remove(one);
		org.junit.Assert.assertArrayEquals(new double[] { 2, 3 }, xs(series.getPointsCache()), 0);
		// A removed point no longer refers to the series.
		assertNull(one.getSeries());

		points.beginUpdate();
		points.addXY(9, 1);
		points.addXY(0, 1);
		// the series hears of a bulk change only at its end
		org.junit.Assert.assertArrayEquals(new double[] { 2, 3 }, xs(series.getPointsCache()), 0);
		points.endUpdate();
		// After endUpdate the two bulk additions are merged in order: 0, 2, 3, 9.
		org.junit.Assert.assertArrayEquals(new double[] { 0, 2, 3, 9 }, xs(series.getPointsCache()), 0);

		points.clear();
		assertEquals(0, series.getPointsCache().size());
	}

	@Test
	public void secondItemWithTakenNameIsRefused() {
		final ChartEngine chart = new ChartEngine();
		chart.getSeries().add(new ChartSeries("a"));
		chart.getSeries().add(new ChartSeries("b"));
		chart.getAreas().add(new ChartArea("main"));

		assertEquals("b", chart.getSeries().get("b").getName());
		try {
			// A duplicate name throws IllegalArgumentException and leaves the collection at two
			// items.
			chart.getSeries().add(new ChartSeries("a"));
			fail("duplicate series name");
		} catch (IllegalArgumentException expected) {
			assertEquals(2, chart.getSeries().size());
		}
		try {
			// A rename to another item's name throws and keeps the old name.
			chart.getSeries().get("b").setName("a");
			fail("renamed to a taken name");
		} catch (IllegalArgumentException expected) {
			assertEquals("b", chart.getSeries().get(1).getName());
		}
		try {
			chart.getAreas().add(new ChartArea("main"));
			fail("duplicate area name");
		} catch (IllegalArgumentException expected) {
			assertEquals(1, chart.getAreas().size());
		}

		// an item keeps its own name, and one that replaces another may take the name of it
		chart.getSeries().get("b").setName("b");
		chart.getAreas().get(0).setName("main");
		final ChartLegend legend = new ChartLegend();
		legend.setName("legend");
		chart.getLegends().add(legend);
		legend.setName("legend");
		final ChartSeries replacement = new ChartSeries("b");
		// Replacing "b" with a new "b" is allowed, since the name is freed by the item being
		// replaced.
		chart.getSeries().set(1, replacement);
		assertSame(replacement, chart.getSeries().get("b"));
		try {
			// Replacing with a name held by another item throws, and the slot keeps its current
			// series.
			chart.getSeries().set(1, new ChartSeries("a"));
			fail("replaced by a taken name");
		} catch (IllegalArgumentException expected) {
			assertSame(replacement, chart.getSeries().get(1));
		}
	}

	@Test
	public void collectionsTellOfEachItemAtItsIndex() {
		final List<String> heard = new ArrayList<String>();
		// The listener gets the added item, the removed item and the index; an add reports null as
		// removed, and a removal reports null as added.
		final ChartCollection<String> items = new ChartCollection<String>(
				(added, removed, index) -> heard.add(added + "/" + removed + "@" + index));
		items.add("a");
		items.add("b");
		items.add("c");
		// Only "c" is reported removed, at index 2; "x" is not in the collection and gives no
		// event.
		items.removeAll(Arrays.asList("c", "x"));
		assertEquals(Arrays.asList("a/null@0", "b/null@1", "c/null@2", "null/c@2"), heard);

		// a series of another chart keeps it
		final ChartEngine chart = new ChartEngine();
		final ChartEngine other = new ChartEngine();
		final ChartSeries series = new ChartSeries("s");
		other.getSeries().add(series);
		// Removing a series this chart doesn't hold leaves it in the other chart.
		chart.getSeries().removeAll(Arrays.asList(series));
		assertSame(other, series.getChart());

		// A collection with a null listener still accepts an addAll at an index.
		new ChartCollection<String>(null).addAll(0, Arrays.asList("a"));
	}

	@Test
	public void paletteGivesColoursByIndexAndWraps() {
		final ChartPalette palette = new ChartPalette(Color.RED, Color.GREEN, Color.BLUE);
		assertEquals(Color.GREEN, palette.getColor(1));
		// Indexes wrap by the colour count: 3 mod 3 = 0 gives red.
		assertEquals(Color.RED, palette.getColor(3));

		final ChartEngine chart = new ChartEngine();
		chart.getSeries().add(new ChartSeries("a"));
		chart.getSeries().add(new ChartSeries("b"));
		// With no palette set, the series at index 1 takes colour 1 of Rainbow.
		assertEquals(ChartPalette.Rainbow.getColor(1), chart.getSeries().get(1).getBackColor());

		chart.setPalette(palette);
		// Setting a palette recolours series with no colour of their own, but an explicit back
		// colour wins.
		assertEquals(Color.GREEN, chart.getSeries().get(1).getBackColor());
		chart.getSeries().get(1).setBackColor(Color.MAGENTA);
		assertEquals(Color.MAGENTA, chart.getSeries().get(1).getBackColor());
	}

	@Test
	public void labelsFormatPointValues() {
		final ChartSeries series = new ChartSeries("s");
		// The three values are X 2, Y 0.1 + 0.2 and a third value 7; the default label shows Y
		// rounded to "0.3".
		final ChartPoint point = series.getPoints().addXY(2, 0.1 + 0.2, 7);

		assertEquals("0.3", point.getFormatedLabel());

		point.setLabel("peak");
		assertEquals("peak", point.getFormatedLabel());

		series.setLabelFormat("{0}: {1} / {2}");
		assertEquals("{0}: {1} / {2}", series.getLabelFormat());
		// With a series format, {0} is X, {1} Y and {2} the third value, giving "2: 0.3 / 7" even
		// though the point's label is "peak".
		assertEquals("2: 0.3 / 7", point.getFormatedLabel());
		// Rounding leaves 1/3 within 1e-9 of itself.
		assertEquals(1.0 / 3, ChartStringFormat.roundDouble(1.0 / 3), 1e-9);
	}

	@Test
	public void seriesRangesComeFromItsPoints() {
		final ChartEngine chart = new ChartEngine();
		chart.getAreas().add(new ChartArea());
		final ChartSeries series = new ChartSeries("s");
		chart.getSeries().add(series);
		series.getPoints().addXY(1, 5);
		series.getPoints().addXY(4, 9);

		// columns stand on the origin, so the Y range reaches down to 0
		assertEquals(0, series.getYRange().Minimum, 0);
		assertEquals(9, series.getYRange().Maximum, 0);
		// side by side columns widen the X range by half a column each way
		assertEquals(0.6, series.getXRange().Minimum, 1e-6);
		assertEquals(4.4, series.getXRange().Maximum, 1e-6);

		series.getPoints().addXY(10, -2);
		// A negative value moves the Y minimum below the origin to −2, and X 10 widens the maximum
		// to 10.4.
		assertEquals(-2, series.getYRange().Minimum, 0);
		assertEquals(10.4, series.getXRange().Maximum, 1e-6);

		// the depth slice follows the series before it, the axes follow the area
		final ChartSeries first = new ChartSeries("first");
		// Inserting a series at index 0 makes s the second one; ensureRefresh recomputes the Z
		// ranges, so s starts at 1, and at 0 again after the removal.
		chart.getSeries().add(0, first);
		chart.getAreas().get(0).ensureRefresh();
		assertEquals(1, series.getZRange().Minimum, 0);
		chart.getSeries().remove(first);
		chart.getAreas().get(0).ensureRefresh();
		assertEquals(0, series.getZRange().Minimum, 0);
		final ChartArea second = new ChartArea("second");
		chart.getAreas().add(second);
		// Moving the series to another area by name switches it to that area's default axes.
		series.setArea("second");
		assertSame(second.getDefaultXAxis(), series.getXAxis());
		assertSame(second.getDefaultYAxis(), series.getYAxis());
	}
}
