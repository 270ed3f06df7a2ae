/*
 * Starts ExampleActivity under Robolectric and finds its chart view, which must have two series
 * and an area named "main". It draws that view at 800 by 600 into target/example.png and checks
 * that each series' colour covers over 500 pixels.
 */
package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.soldario.aiCharts.example.ExampleActivity;
import com.soldario.aiCharts.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** The example app shows its chart; the picture is left in target/example.png. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
	@Test
	public void exampleShowsChartAndWritesPicture() throws Exception {
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		final ChartView view = (ChartView) activity.findViewById(R.id.chart);

		assertEquals(2, view.getSeries().size());
		assertEquals("main", view.getAreas().get(0).getName());

		final Bitmap bitmap = Pictures.draw(view, 800, 600);
		// FileOutputStream throws if the target directory is missing; try-with-resources closes
		// the stream.
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// both series' colours stand in the picture
		assertTrue(Pictures.count(bitmap, view.getSeries().get(0).getBackColor()) > 500);
		// The second colour is checked by value, the same one ChartViewTest expects for the series
		// South.
		assertTrue(Pictures.count(bitmap, 0xFF40C040) > 500);
	}
}
