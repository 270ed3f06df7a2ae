package com.soldario.aiCharts.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the chart of res/xml/chart.xml through the layout's ChartView.
 */
public class ExampleActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
