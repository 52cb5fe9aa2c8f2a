package com.zaltato.client.android.components;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * The pie chart of an exercise's points, drawn by a GraphicalView.
 */
public class CustomPieChart extends PieChart {

	public CustomPieChart(CategorySeries dataset, DefaultRenderer renderer) {
		super(dataset, renderer);
	}
}
