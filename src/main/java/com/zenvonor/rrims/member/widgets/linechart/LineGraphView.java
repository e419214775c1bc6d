/*
 * Implements the series drawing of GraphView as a polyline. Each point is mapped into the graph
 * area handed over by GraphView and added to a Path, the area under it is optionally filled with a
 * faded colour, and then the line is stroked and dots are drawn. One Paint serves every series, so
 * its style and colour are set again on each call. The setters store a flag or radius and
 * invalidate, so the next draw uses it.
 */
package com.zenvonor.rrims.member.widgets.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Line graph: a line through the points, optionally filled below and with dots at the points.
 */
public class LineGraphView extends GraphView {

	/**
	 * Separate from GraphView's own private paint; style, colour and width are changed freely
	 * here, series after series.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean drawBackground;
	private float dataPointsRadius = 10f;

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	/** Fills the area under the line with the line colour, faded. */
	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
		invalidate();
	}

	/** 0 draws no dots. */
	public void setDataPointsRadius(float radius) {
		dataPointsRadius = radius;
		invalidate();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float left, float top,
			float width, float height, double minX, double minY, double diffX, double diffY,
			GraphViewSeries.GraphViewSeriesStyle seriesStyle) {
		// Returning before any point is mapped keeps xs[0] and xs[length - 1] in the fill below in
		// range.
		if (values.length == 0) {
			return;
		}
		Path line = new Path();
		float[] xs = new float[values.length], ys = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			// Scales x linearly into the width; e.g. minX 0, diffX 10, width 200, left 40: x = 5
			// gives 40 + 100 = 140.
			xs[i] = left + (float) ((values[i].getX() - minX) / diffX * width);
			// Screen y grows downwards, so the value is subtracted from the bottom edge; e.g. top
			// 30, height 300, minY 0, diffY 100: y = 25 gives 330 - 75 = 255.
			ys[i] = top + height - (float) ((values[i].getY() - minY) / diffY * height);
			if (i == 0) {
				line.moveTo(xs[i], ys[i]);
			} else {
				line.lineTo(xs[i], ys[i]);
			}
		}
		if (drawBackground) {
			// A copy, so the stroked line stays open; the fill runs down to the bottom of the area
			// (the y axis minimum) and back to the first point's x.
			Path fill = new Path(line);
			fill.lineTo(xs[values.length - 1], top + height);
			fill.lineTo(xs[0], top + height);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			// Keeps the colour's RGB and puts alpha 0x40 (64 of 255) in its place, e.g. 0xFF123456
			// becomes 0x40123456.
			paint.setColor(seriesStyle.color & 0x00FFFFFF | 0x40000000);
			canvas.drawPath(fill, paint);
		}
		// Colour and STROKE are set again because the fill above left the shared paint in FILL
		// with the faded colour.
		paint.setColor(seriesStyle.color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(seriesStyle.thickness);
		paint.setStrokeJoin(Paint.Join.ROUND);
		canvas.drawPath(line, paint);
		if (dataPointsRadius > 0) {
			// The dots keep the line colour just set and switch back to FILL.
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < values.length; i++) {
				canvas.drawCircle(xs[i], ys[i], dataPointsRadius, paint);
			}
		}
	}
}
