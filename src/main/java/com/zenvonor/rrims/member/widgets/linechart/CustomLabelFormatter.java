package com.zenvonor.rrims.member.widgets.linechart;

/**
 * custom label formatter for graph values
 */
public interface CustomLabelFormatter {

	/**
	 * Returns the label for an axis value; isValueX tells whether the value is on the x axis.
	 */
	String formatLabel(double value, boolean isValueX);

}
