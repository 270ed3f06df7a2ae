/*
 * Tests that render a ChartView with one area into a 400×300 bitmap on black and check legends,
 * titles, annotations and hit testing. They do this by reading layout bounds and counting coloured
 * pixels inside them. Each test adds series through the Pictures helper, attaches elements to the
 * view's collections, then calls draw() before any bounds check. Item counts are read straight
 * from adapters, with or without a draw.
 */
package com.soldario.aiCharts.Base;

import static com.soldario.aiCharts.Pictures.addSeries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.soldario.aiCharts.Annotations.ChartAnnotationPosition;
import com.soldario.aiCharts.Annotations.ChartDrawableAnnotation;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Legends, titles, annotations and hit testing. */
@RunWith(RobolectricTestRunner.class)
public class ChartLegendTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts with its own view.
	 */
	private final ChartView view = new ChartView(RuntimeEnvironment.getApplication());
	/**
	 * The area is added up front so its bounds can be compared with where legends and titles end
	 * up.
	 */
	private final ChartArea area = view.addArea();

	/**
	 * The black background keeps the coloured pixel counts apart from the background;
	 * Pictures.draw returns the 400×300 bitmap.
	 */
	private Bitmap draw() {
		view.setBackgroundColor(Color.BLACK);
		return Pictures.draw(view, 400, 300);
	}

	/**
	 * The intrinsic size sets how large the drawable is drawn, so a size of 16 gives 16 × 16 = 256
	 * pixels, as checked for the title icon.
	 */
	private static ShapeDrawable square(final int color, final int size) {
		final ShapeDrawable drawable = new ShapeDrawable();
		drawable.getPaint().setColor(color);
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		return drawable;
	}

	@Test
	public void legendListsSeriesOrPointsWithIconsAndNames() {
		final ChartSeries red = addSeries(view, "red", Color.RED, 1, 2, 3);
		final ChartLegend legend = new ChartLegend();
		view.getLegends().add(legend);
		legend.setBackDrawable(new ColorDrawable(Color.DKGRAY));

		// a lone series shows its points
		draw();
		// One series with values 1, 2 and 3 yields three point items.
		assertEquals(3, legend.getAdapter().getLegendItems().size());

		// several series show themselves, each an icon and its name
		final ChartSeries blue = addSeries(view, "blue", Color.BLUE, 1);
		final Bitmap bitmap = draw();
		final List<ChartLegendItem> items = legend.getAdapter().getLegendItems();
		// The adapter lists the two series, and each item holds two cells, the icon and the name.
		assertEquals(2, items.size());
		assertEquals(2, items.get(1).getCells().size());
		final Rect bounds = legend.getBounds();
		// With no dock set, the legend sits at the bottom edge, 300, within one pixel.
		assertEquals(300, bounds.bottom, 1);
		// The icon colours need more than 20 pixels and the dark grey background more than 100,
		// all inside the legend's bounds.
		assertTrue(Pictures.count(bitmap, Color.RED, bounds.left, bounds.top, bounds.right, bounds.bottom) > 20);
		assertTrue(Pictures.count(bitmap, Color.BLUE, bounds.left, bounds.top, bounds.right, bounds.bottom) > 20);
		assertTrue(Pictures.count(bitmap, Color.DKGRAY, bounds.left, bounds.top, bounds.right, bounds.bottom) > 100);

		// layout modes and docks
		legend.setLayoutMode(ChartLegend.LayoutMode.Vertical);
		draw();
		// These checks read m_bounds from the list fetched before the mode change, so they rely on
		// the adapter keeping the same item objects across draws.
		assertTrue(items.get(1).m_bounds.top >= items.get(0).m_bounds.bottom);
		legend.setLayoutMode(ChartLegend.LayoutMode.Horizontal);
		draw();
		assertEquals(items.get(0).m_bounds.top, items.get(1).m_bounds.top);
		// Horizontal puts both items on one row, the second starting at or after the first one's
		// right edge.
		assertTrue(items.get(1).m_bounds.left >= items.get(0).m_bounds.right);
		legend.setLayoutMode(ChartLegend.LayoutMode.Flow);
		draw();
		// Flow also keeps these two items on one row.
		assertEquals(items.get(0).m_bounds.top, items.get(1).m_bounds.top);
		legend.setLayoutMode(ChartLegend.LayoutMode.Auto);
		// In Auto mode a left dock stacks items vertically (checked below), and Near alignment
		// puts the legend at the top-left corner, 0 and 0.
		legend.setDock(ChartLayoutElement.Dock.Left);
		legend.setAlignment(ChartLayoutElement.Alignment.Near);
		draw();
		assertEquals(0, legend.getBounds().left);
		assertEquals(0, legend.getBounds().top);
		assertTrue(area.getBounds().left >= legend.getBounds().right);
		assertTrue(items.get(1).m_bounds.top >= items.get(0).m_bounds.bottom);
		// Relayout leaves the series order as added: red first, blue second.
		assertSame(blue, view.getSeries().get(1));
		assertSame(red, view.getSeries().get(0));

		// with the first legend gone, its series move to the next one, which lays them out
		final ChartLegend next = new ChartLegend();
		next.setName("next");
		view.getLegends().add(next);
		// The chart is drawn once with both legends before the first is removed.
		draw();
		view.getLegends().remove(legend);
		draw();
		final List<ChartLegendItem> moved = next.getAdapter().getLegendItems();
		assertEquals(2, moved.size());
		assertTrue(next.getBounds().contains(moved.get(1).m_bounds));
		// A positive width shows the moved items were measured, not only listed.
		assertTrue(moved.get(1).m_bounds.width() > 0);
	}

	@Test
	public void legendAdapters() {
		final ChartSeries red = addSeries(view, "red", Color.RED, 1, 2);
		addSeries(view, "blue", Color.BLUE, 1);
		// The series adapter gives one item per series whatever the point counts, here 2.
		final ChartLegend legend = new ChartLegend(new ChartLegendAdapter.SeriesItemsAdapter());
		view.getLegends().add(legend);
		assertEquals(2, legend.getAdapter().getLegendItems().size());

		// The point adapter lists points across all series: 2 red plus 1 blue gives 3.
		legend.setAdapter(new ChartLegendAdapter.PointItemsAdapter());
		assertEquals(3, legend.getAdapter().getLegendItems().size());
		red.getPoints().addXY(3, 3);
		// After adding a point to red, the draw brings the count to 4.
		draw();
		assertEquals(4, legend.getAdapter().getLegendItems().size());

		view.getAnnotations().add(new ChartTextAnnotation("A", "first note"));
		legend.setAdapter(new ChartLegendAdapter.AnnotationItemsAdapter());
		// The one annotation in the view gives one item.
		assertEquals(1, legend.getAdapter().getLegendItems().size());

		final ChartLegendAdapter.CustomItemsAdapter<String> custom = new ChartLegendAdapter.CustomItemsAdapter<String>(
				Arrays.asList("one", "two"));
		// The group joins its adapters' items: 2 custom strings plus 2 series gives 4.
		legend.setAdapter(new ChartLegendAdapter.GroupItemsAdapter(custom, new ChartLegendAdapter.SeriesItemsAdapter()));
		assertEquals(4, legend.getAdapter().getLegendItems().size());
		// Adding to the custom adapter's list shows up in the group, 4 becoming 5, so the group
		// reads its parts live.
		custom.getItems().add("three");
		assertEquals(5, legend.getAdapter().getLegendItems().size());
	}

	@Test
	public void titlesDockAlignAndRotate() {
		addSeries(view, "s", Color.RED, 1);
		final ChartTitle top = new ChartTitle("Top title");
		top.setDock(ChartLayoutElement.Dock.Top);
		// Far alignment on a top dock pushes the title to the right edge, 400.
		top.setAlignment(ChartLayoutElement.Alignment.Far);
		top.setBackground(new ColorDrawable(Color.BLUE));
		top.setDrawable(square(Color.GREEN, 16));
		final ChartTitle left = new ChartTitle("Left title");
		left.setDock(ChartLayoutElement.Dock.Left);
		view.getTitles().add(top);
		view.getTitles().add(left);
		final Bitmap bitmap = draw();

		final Rect topBounds = top.getBounds();
		assertEquals(400, topBounds.right);
		assertEquals(0, topBounds.top);
		assertTrue(topBounds.width() > topBounds.height());
		assertTrue(Pictures.count(bitmap, Color.BLUE, topBounds.left, topBounds.top, topBounds.right, topBounds.bottom) > 100);
		// The 16 × 16 green icon should give 256 pixels, allowing 20 either way.
		assertEquals(256, Pictures.count(bitmap, Color.GREEN, topBounds.left, topBounds.top, topBounds.right, topBounds.bottom), 20);

		// at the left side the title reads upwards: tall and narrow, centred by default
		final Rect leftBounds = left.getBounds();
		assertEquals(0, leftBounds.left);
		assertTrue(leftBounds.height() > 2 * leftBounds.width());
		assertTrue(leftBounds.top >= topBounds.bottom);
		// More than 30 non-black pixels show the rotated text was drawn.
		assertTrue(Pictures.countOther(bitmap, Color.BLACK, leftBounds.left, leftBounds.top, leftBounds.right, leftBounds.bottom) > 30);
		assertTrue(area.getBounds().left >= leftBounds.right);

		// a title that hides asks for the chart to be drawn without it
		final int[] redraws = { 0 };
		// The listener counts invalidations so the hide below can be seen to ask for a redraw.
		view.getChart().addInvalidateListener(() -> redraws[0]++);
		left.setVisible(false);
		assertTrue(redraws[0] > 0);
	}

	@Test
	public void annotationsAtPointsValuesAndPlaces() {
		// The two values land at X 1 and 2, so the second point is (2, 18), as the transform below
		// uses.
		final ChartSeries series = addSeries(view, "s", Color.RED, 15, 18);
		final ChartLegend legend = new ChartLegend();
		legend.setName("legend");
		view.getLegends().add(legend);

		final ChartTextAnnotation text = new ChartTextAnnotation(new ColorDrawable(Color.GREEN), "peak");
		text.setAlignment(Alignment.Far, Alignment.Near);
		text.setOffset(10);
		text.getConnectorPaint().setColor(Color.YELLOW);
		text.getConnectorPaint().setStrokeWidth(3);
		// Index 1 pins the text to the second point of series s, (2, 18).
		text.setPosition(ChartAnnotationPosition.relativeToSeries("s", 1));
		final ChartDrawableAnnotation mark = new ChartDrawableAnnotation(square(Color.BLUE, 10));
		// A null area name with X 1 and Y 5 places the mark at those data values in the view's
		// area.
		mark.setPosition(ChartAnnotationPosition.relativeToArea(null, 1, 5));
		final ChartDrawableAnnotation corner = new ChartDrawableAnnotation(square(Color.MAGENTA, 10));
		// The 10 × 10 square is centred on pixel (20, 20), so its 100 pixels fall inside 14..26
		// both ways.
		corner.setPosition(ChartAnnotationPosition.absolute(new PointF(20, 20)));
		final ChartDrawableAnnotation inLegend = new ChartDrawableAnnotation(square(Color.CYAN, 6));
		// The offset (5, 5) counts from the legend's top-left corner, so the 6 × 6 square (36
		// pixels) lies in the first 12 pixels of the legend.
		inLegend.setPosition(ChartAnnotationPosition.absoluteByLegend(new PointF(5, 5), "legend"));
		// The four annotations are inserted at index 0, ahead of any already present.
		view.getAnnotations().addAll(0, Arrays.asList(text, mark, corner, inLegend));
		Bitmap bitmap = draw();

		// the text box lies right of and above its point, joined to it by the connector
		final PointF pin = new PointF();
		ChartTransform.create(series).getPoint(2, 18, pin);
		// With Far and Near alignment and an offset of 10, the green box is looked for 10 to 60
		// pixels right of the pin and 10 to 40 above it.
		assertTrue(Pictures.count(bitmap, Color.GREEN, (int) pin.x + 10, (int) pin.y - 40, (int) pin.x + 60, (int) pin.y - 10) > 100);
		// The 3-pixel yellow connector crosses the 12-pixel square between the pin and the box.
		assertTrue(Pictures.count(bitmap, Color.YELLOW, (int) pin.x, (int) pin.y - 12, (int) pin.x + 12, (int) pin.y) > 3);
		ChartTransform.create(area).getPoint(1, 5, pin);
		assertEquals(100, Pictures.count(bitmap, Color.BLUE, (int) pin.x - 6, (int) pin.y - 6, (int) pin.x + 6, (int) pin.y + 6), 10);
		assertEquals(100, Pictures.count(bitmap, Color.MAGENTA, 14, 14, 26, 26), 10);
		final Rect legendBounds = legend.getBounds();
		assertEquals(36, Pictures.count(bitmap, Color.CYAN, legendBounds.left, legendBounds.top, legendBounds.left + 12,
				legendBounds.top + 12), 6);

		// smart positioning keeps a box that would leave the chart inside it
		text.setPosition(ChartAnnotationPosition.absolute(new PointF(395, 100)));
		bitmap = draw();
		// At x 395 the box would pass the right edge at 400, so it is looked for left of the
		// point, between 330 and 395.
		assertTrue(Pictures.count(bitmap, Color.GREEN, 330, 60, 395, 100) > 100);
		// and one at a corner both ways
		text.setPosition(ChartAnnotationPosition.absolute(new PointF(395, 3)));
		bitmap = draw();
		// At (395, 3) the box is flipped both ways: left of the point and below it, down to y 43.
		assertTrue(Pictures.count(bitmap, Color.GREEN, 330, 3, 395, 43) > 100);
	}

	@Test
	public void hitTestFindsPointAxisAndLegendItem() {
		final ChartSeries series = addSeries(view, "s", Color.RED, 15, 18);
		// a legend with its own bounds is laid out in them
		final ChartLegend legend = new ChartLegend();
		// The legend is given its own rectangle instead of a dock, and the draw must keep it
		// inside.
		legend.setBounds(20, 20, 220, 120);
		view.getLegends().add(legend);
		// Hit testing is turned on before drawing.
		view.setHitTestEnabled(true);
		draw();
		assertTrue(new Rect(20, 20, 220, 120).contains(legend.getBounds()));

		final PointF column = new PointF();
		// The first column reaches 15, so data point (1, 5) lies inside its bar.
		ChartTransform.create(series).getPoint(1, 5, column);
		assertTrue(view.hitTest((int) column.x, (int) column.y).contains(series.getPoints().get(0)));
		final Rect axis = area.getDefaultYAxis().getBounds();
		assertTrue(view.hitTest(axis.centerX(), axis.centerY()).contains(area.getDefaultYAxis()));
		// The item at index 1 is the second series' entry; its centre must hit that item.
		final ChartLegendItem item = view.getLegends().get(0).getAdapter().getLegendItems().get(1);
		final List<Object> hit = view.hitTest(item.m_bounds.centerX(), item.m_bounds.centerY());
		assertTrue(hit.contains(item));

		view.setHitTestEnabled(false);
		// With hit testing off, even a point on a column returns an empty list.
		assertTrue(view.hitTest((int) column.x, (int) column.y).isEmpty());
	}
}
