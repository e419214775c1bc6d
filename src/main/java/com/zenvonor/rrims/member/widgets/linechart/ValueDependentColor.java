package com.zenvonor.rrims.member.widgets.linechart;

/**
 * custom class-function for a color depending on a data point
 */
public interface ValueDependentColor {

	/**
	 * Returns the color used to draw the given data point.
	 */
	int get(GraphViewDataInterface data);

}
