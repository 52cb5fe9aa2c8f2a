// Stand-in for achartengine's PointStyle (not served by any registry): how a line chart marks its points.
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE
}
