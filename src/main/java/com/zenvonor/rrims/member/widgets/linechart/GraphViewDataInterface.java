/*
 * Gives one data point's x and y coordinates as doubles.
 */
package com.zenvonor.rrims.member.widgets.linechart;

public interface GraphViewDataInterface {
	double getX();
	double getY();

}
