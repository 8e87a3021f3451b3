/*
 * Holds one series of points and its colour for LineGraph, which reads the package-private colour
 * directly.
 */
package mellevio.chart;

import java.util.ArrayList;

/**
 * Points drawn in the order they were added, joined in one colour.
 */
public class Line {
	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	int color;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public ArrayList<LinePoint> getPoints() {
		// Returns the live list, so points added through it also belong to the line.
		return points;
	}
}
