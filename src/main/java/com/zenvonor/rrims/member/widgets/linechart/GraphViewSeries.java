package com.zenvonor.rrims.member.widgets.linechart;

/**
 * A named set of points drawn in one style.
 */
public class GraphViewSeries {

	/** Line colour and thickness in pixels. */
	public static class GraphViewSeriesStyle {
		int color;
		int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphViewDataInterface[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
		this.description = description;
		this.style = style;
		// The array is kept as given, not copied, and drawn in its order, so it should be sorted
		// by x.
		this.values = values;
	}
}
