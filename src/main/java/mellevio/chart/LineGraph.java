/*
 * Plots Line series in a View. positions turns a line's values into pixel coordinates, scaling x
 * to that line's own minimum and maximum and y to the shared setRangeY range. onDraw and
 * onTouchEvent both call it, so hit tests always match the drawing at the current size. addLine,
 * setRangeY and setLineToFill redraw at once; points added to a Line that is already in the graph
 * do not trigger a redraw.
 */
package mellevio.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws lines inside a 10 dp margin. Each line spans the x range of its own points; all lines
 * share the y range given to setRangeY. A touch within 20 dp of a drawn point reports it.
 */
public class LineGraph extends View {
	private ArrayList<Line> lines = new ArrayList<Line>();
	private float minY, maxY;
	/**
	 * Index into lines of the one line drawn with a fill; -1 fills none.
	 */
	private int lineToFill = -1;
	private OnPointClickedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels per dp, used for the margin, stroke width, dot size and touch distance.
	 */
	private float dp;

	public interface OnPointClickedListener {
		void onClick(int lineIndex, int pointIndex);
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
	}

	public void addLine(Line line) {
		lines.add(line);
		invalidate();
	}

	public Line getLine(int index) {
		return lines.get(index);
	}

	public void setRangeY(float min, float max) {
		minY = min;
		maxY = max;
		invalidate();
	}

	public void setLineToFill(int index) {
		lineToFill = index;
		invalidate();
	}

	public void setOnPointClickedListener(OnPointClickedListener l) {
		listener = l;
	}

	/**
	 * Drawn places of a line's points as x0, y0, x1, y1, ... A single x value or an empty y range
	 * puts the points at the left or bottom edge.
	 */
	private float[] positions(Line line) {
		// Example with density 1, a 220 by 120 view and y range 0 to 100: m is 10, w 200 and h
		// 100. Points at x 0, 5 and 10 land at 10, 110 and 210. y 25 lands at 10 + 100 - 25 = 85,
		// since screen y grows downwards.
		float m = 10 * dp, w = getWidth() - 2 * m, h = getHeight() - 2 * m;
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		for (LinePoint p : line.getPoints()) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
		}
		float[] xy = new float[line.getPoints().size() * 2];
		for (int i = 0; i < xy.length; i += 2) {
			LinePoint p = line.getPoints().get(i / 2);
			xy[i] = m + (maxX > minX ? (p.x - minX) / (maxX - minX) : 0) * w;
			xy[i + 1] = m + h - (maxY > minY ? (p.y - minY) / (maxY - minY) : 0) * h;
		}
		return xy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bottom edge of the plotting area, where a value of minY is drawn.
		float bottom = getHeight() - 10 * dp;
		for (int li = 0; li < lines.size(); li++) {
			float[] xy = positions(lines.get(li));
			// A line with no points has nothing to start the path from.
			if (xy.length == 0)
				continue;
			Path path = new Path();
			path.moveTo(xy[0], xy[1]);
			for (int i = 2; i < xy.length; i += 2)
				path.lineTo(xy[i], xy[i + 1]);
			paint.setColor(lines.get(li).color);
			if (li == lineToFill) {
				// The area between the line and the bottom of the y range, in a faded line colour.
				Path fill = new Path(path);
				fill.lineTo(xy[xy.length - 2], bottom);
				fill.lineTo(xy[0], bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				// Alpha is set after setColor, which would otherwise restore the colour's own
				// alpha; it goes back to 255 before the stroke reuses the same paint.
				paint.setAlpha(80);
				canvas.drawPath(fill, paint);
				paint.setAlpha(255);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * dp);
			canvas.drawPath(path, paint);
			// The dots are filled, so the style must switch back from STROKE after the line is
			// drawn.
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < xy.length; i += 2)
				canvas.drawCircle(xy[i], xy[i + 1], 4 * dp, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reported on ACTION_DOWN: the nearest point within 20 dp, else nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
			// Starting at the 20 dp limit makes any farther point lose; with <=, a later point at
			// the same distance wins.
			float best = 20 * dp;
			int line = -1, point = -1;
			for (int li = 0; li < lines.size(); li++) {
				float[] xy = positions(lines.get(li));
				for (int i = 0; i < xy.length; i += 2) {
					float d = (float) Math.hypot(xy[i] - event.getX(), xy[i + 1] - event.getY());
					if (d <= best) {
						best = d;
						line = li;
						point = i / 2;
					}
				}
			}
			if (line >= 0)
				listener.onClick(line, point);
		}
		// Always true, so the view keeps receiving the rest of each gesture.
		return true;
	}
}
