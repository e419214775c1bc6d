package com.zenvonor.rrims.member.widgets.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Graph with y labels on the left, x labels below, a grid, and the series drawn by the subclass.
 * The y axis runs from min(0, lowest y) to the manual bound if set, else to the highest y.
 */
public abstract class GraphView extends View {

	/** One point of a series. */
	public static class GraphViewData implements GraphViewDataInterface {
		/**
		 * Immutable: x and y are fixed when the point is made.
		 */
		private final double x, y;

		public GraphViewData(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public double getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}
	}

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CustomLabelFormatter customLabelFormatter;
	private Double manualMaxY;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public void removeAllSeries() {
		series.clear();
		invalidate();
	}

	/** A formatter returning null leaves the default label. */
	public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
		customLabelFormatter = formatter;
		invalidate();
	}

	public void setManualYMaxBound(double max) {
		manualMaxY = max;
		invalidate();
	}

	/** The top of the y axis: the manual bound once set, else the highest y of the data. */
	public double getMaxY() {
		// Once set, the bound stays: no method clears it, and removeAllSeries keeps it. A bound
		// below minY makes diffY non-positive, which onDraw turns into 1.
		return manualMaxY != null ? manualMaxY : extreme(false, true);
	}

	/** Lowest (or highest) x or y over all series; 0 without data. */
	private double extreme(boolean x, boolean max) {
		double r = 0;
		// The flag makes the first point replace the starting 0, so all-negative y values still
		// give their own maximum.
		boolean first = true;
		for (GraphViewSeries s : series) {
			for (GraphViewDataInterface d : s.values) {
				double v = x ? d.getX() : d.getY();
				if (first || (max ? v > r : v < r)) {
					r = v;
				}
				first = false;
			}
		}
		return r;
	}

	/** Draws one series inside the graph area (left, top, width, height). */
	protected abstract void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float left, float top,
			float width, float height, double minX, double minY, double diffX, double diffY,
			GraphViewSeries.GraphViewSeriesStyle seriesStyle);

	private String label(double value, boolean isX) {
		String s = customLabelFormatter == null ? null : customLabelFormatter.formatLabel(value, isX);
		if (s != null) {
			return s;
		}
		// Values within 1e-6 of a whole number print without decimals, others with one, always
		// with a dot: 3.0000001 gives "3", 2.5 gives "2.5".
		return Math.abs(value - Math.rint(value)) < 1e-6 ? String.valueOf(Math.round(value))
				: String.format(Locale.US, "%.1f", value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Series holding no points at all leave the view blank, without even the title.
		if (pointCount() == 0) {
			return;
		}
		float ts = style.textSize;
		paint.setTextSize(ts);
		paint.setStrokeWidth(1);
		// Leaves about one text height above the top grid line, where the top y label's glyphs
		// reach.
		float top = ts;
		if (title != null && title.length() > 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(style.horizontalLabelsColor);
			canvas.drawText(title, getWidth() / 2f, ts, paint);
			top += ts * 1.5f;
		}
		float left = style.verticalLabelsWidth + ts / 3;
		float width = getWidth() - left - ts / 2;
		float height = getHeight() - top - ts * 1.8f;
		// A view too small for the margins shows only the title.
		if (width <= 0 || height <= 0) {
			return;
		}
		double minX = extreme(true, false), diffX = extreme(true, true) - minX;
		// The y axis always includes 0: points between 5 and 20 give minY 0 and diffY 20.
		double minY = Math.min(0, extreme(false, false)), diffY = getMaxY() - minY;
		// A single x value or an all-zero y gives a zero span; 1 keeps drawSeries from dividing by
		// zero and puts such points on the left or bottom edge.
		if (diffX <= 0) {
			diffX = 1;
		}
		if (diffY <= 0) {
			diffY = 1;
		}

		// Below two labels, n - 1 would be zero. Labels run top down: n 5, minY 0, diffY 20 give
		// 20, 15, 10, 5, 0.
		int n = Math.max(2, style.numVerticalLabels);
		paint.setTextAlign(style.verticalLabelsAlign);
		float labelX = style.verticalLabelsAlign == Paint.Align.LEFT ? 0
				: style.verticalLabelsAlign == Paint.Align.CENTER ? style.verticalLabelsWidth / 2f
						: style.verticalLabelsWidth;
		for (int i = 0; i < n; i++) {
			float y = top + height * i / (n - 1);
			if (style.gridStyle != GraphViewStyle.GridStyle.VERTICAL) {
				paint.setColor(style.gridColor);
				canvas.drawLine(left, y, left + width, y, paint);
			}
			paint.setColor(style.verticalLabelsColor);
			// Adding a third of the text size lowers the baseline so the label sits about centred
			// on its grid line.
			canvas.drawText(label(minY + diffY * (n - 1 - i) / (n - 1), false), labelX, y + ts / 3, paint);
		}

		int m = Math.max(2, style.numHorizontalLabels);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < m; i++) {
			float x = left + width * i / (m - 1);
			if (style.gridStyle != GraphViewStyle.GridStyle.HORIZONTAL) {
				paint.setColor(style.gridColor);
				canvas.drawLine(x, top, x, top + height, paint);
			}
			String text = label(minX + diffX * i / (m - 1), true);
			// Keep the end labels inside the view.
			float half = paint.measureText(text) / 2;
			// A label 60 px wide at x 10 is drawn centred at 30.
			float tx = Math.max(half, Math.min(getWidth() - half, x));
			paint.setColor(style.horizontalLabelsColor);
			canvas.drawText(text, tx, top + height + ts * 1.4f, paint);
		}

		// Series are drawn after the grid and labels so lines cover them; a later series covers an
		// earlier one.
		for (GraphViewSeries s : series) {
			drawSeries(canvas, s.values, left, top, width, height, minX, minY, diffX, diffY, s.style);
		}
	}

	private int pointCount() {
		int c = 0;
		for (GraphViewSeries s : series) {
			c += s.values.length;
		}
		return c;
	}
}
