/*
 * One plotted value; LineGraph reads x and y directly, and the label is kept here for callers to
 * fetch.
 */
package mellevio.chart;

/**
 * One point of a Line: its x and y values and the label shown for it.
 */
public class LinePoint {
	float x;
	float y;
	private String label;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
