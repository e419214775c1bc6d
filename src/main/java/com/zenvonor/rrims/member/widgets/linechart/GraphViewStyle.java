package com.zenvonor.rrims.member.widgets.linechart;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Colours, text size, label counts and grid of a graph.
 */
public class GraphViewStyle {

	/** Which grid lines are drawn: vertical ones at the x labels, horizontal ones at the y labels. */
	public enum GridStyle {
		BOTH, VERTICAL, HORIZONTAL
	}

	int gridColor = Color.LTGRAY;
	int horizontalLabelsColor = Color.DKGRAY;
	int verticalLabelsColor = Color.DKGRAY;
	int numHorizontalLabels = 5;
	/**
	 * Values below 2 are drawn as 2.
	 */
	int numVerticalLabels = 5;
	/**
	 * In pixels, as Paint takes it; it also sets the title height and the margins around the graph
	 * area.
	 */
	float textSize = 30f;
	Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
	/**
	 * Pixels reserved left of the graph for the y labels; labels wider than this run into the
	 * grid.
	 */
	int verticalLabelsWidth = 60;
	GridStyle gridStyle = GridStyle.BOTH;

	public void setGridStyle(GridStyle gridStyle) {
		this.gridStyle = gridStyle;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public void setHorizontalLabelsColor(int color) {
		horizontalLabelsColor = color;
	}

	public void setVerticalLabelsColor(int color) {
		verticalLabelsColor = color;
	}

	/** At least 2: the first and last labels sit at the ends of the axis. */
	public void setNumHorizontalLabels(int num) {
		numHorizontalLabels = num;
	}

	public void setNumVerticalLabels(int num) {
		numVerticalLabels = num;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setVerticalLabelsAlign(Paint.Align align) {
		verticalLabelsAlign = align;
	}

	public void setVerticalLabelsWidth(int width) {
		verticalLabelsWidth = width;
	}
}
