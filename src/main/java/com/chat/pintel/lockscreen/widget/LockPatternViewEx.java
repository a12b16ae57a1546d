/*
 * Draws and reads a 3 x 3 pattern grid sized from the view's own width and height. onTouchEvent
 * turns touch points into dot indexes 0 to 8 in the pattern list. onDraw paints the dots, the
 * lines between them and a line to the last finger point from that same list. A lifted finger
 * sends the list as digits. The pattern stays drawn after the finger lifts until the next touch
 * down clears it.
 */
package com.chat.pintel.lockscreen.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.chat.pintel.R;

import java.util.ArrayList;

/**
 * A 3 x 3 grid of dots to draw a pattern on. When the finger lifts, the pattern (the dots'
 * numbers 1 to 9 in drawing order, e.g. "1235") goes to the app in the broadcast
 * com.chat.pintel.patternlock, extra PATTERNLOCK.
 */
public class LockPatternViewEx extends View {

	public static final String ACTION_PATTERN = "com.chat.pintel.patternlock";
	/**
	 * Dot indexes 0 to 8 in drawing order, with no repeats; the row is index / 3 and the column is
	 * index % 3.
	 */
	private final ArrayList<Integer> pattern = new ArrayList<Integer>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no finger is down, and onDraw then draws no trailing line.
	 */
	private float fingerX = -1;
	private float fingerY = -1;

	public LockPatternViewEx(Context context) {
		super(context);
		// When this call yields 0, dark gray is used instead.
		int accent = Resources.resolveAttribute(context, R.attr.colorAccent, 0);
		int color = accent != 0 ? context.getResources().getColor(accent) : Color.DKGRAY;
		dotPaint.setColor(color);
		linePaint.setColor(color);
		// The line width and the 240 dp minimum height scale with screen density, so at density 2
		// the lines are 8 px wide and the view is 480 px tall.
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
		setMinimumHeight((int) (getResources().getDisplayMetrics().density * 240));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is always the suggested minimum, whatever the parent offers. A width of 0, as
		// an unspecified spec gives, falls back to that same value, giving a square.
		setMeasuredDimension(width > 0 ? width : getSuggestedMinimumHeight(), getSuggestedMinimumHeight());
	}

	private float centerX(int dot) {
		// Column centres sit at 1/6, 3/6 and 5/6 of the width; on a 600 px wide view, dot 5
		// (column 2) is at x = 500.
		return getWidth() * (dot % 3 * 2 + 1) / 6f;
	}

	private float centerY(int dot) {
		return getHeight() * (dot / 3 * 2 + 1) / 6f;
	}

	/** The dot under the point, or -1 when the point is not near a dot. */
	private int dotAt(float x, float y) {
		// On a 600 px square the dots are 200 px apart and the reach is 75 px, so the reach areas
		// never overlap and at most one dot matches.
		float reach = Math.min(getWidth(), getHeight()) / 8f;
		for (int dot = 0; dot < 9; dot++) {
			if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= reach) {
				return dot;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// No break here: a touch down clears the old pattern and then falls through, so the
			// first point can already pick a dot.
			pattern.clear();
		case MotionEvent.ACTION_MOVE:
			int dot = dotAt(event.getX(), event.getY());
			// A dot already in the pattern is skipped, so crossing it again adds nothing.
			if (dot >= 0 && !pattern.contains(dot)) {
				pattern.add(dot);
			}
			fingerX = event.getX();
			fingerY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// The pattern is kept so it stays drawn; only the line to the finger goes away.
			fingerX = -1;
			if (!pattern.isEmpty()) {
				StringBuilder drawn = new StringBuilder();
				for (int d : pattern) {
					// Indexes are sent one-based: the top row left to right and then the centre
					// (indexes 0, 1, 2, 4) give "1235". A touch that hits no dot sends nothing.
					drawn.append(d + 1);
				}
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_PATTERN)
						.putExtra("PATTERNLOCK", drawn.toString()));
			}
			break;
		default:
			return false;
		}
		// Only handled actions repaint and report true; any other action has already returned
		// false.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 24f;
		for (int dot = 0; dot < 9; dot++) {
			// Chosen dots are drawn at twice the base radius, which is 1/24 of the shorter side.
			canvas.drawCircle(centerX(dot), centerY(dot), pattern.contains(dot) ? radius * 2 : radius, dotPaint);
		}
		for (int i = 1; i < pattern.size(); i++) {
			canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)), centerX(pattern.get(i)),
					centerY(pattern.get(i)), linePaint);
		}
		// The trailing line from the last dot to the finger shows only while a finger is down and
		// at least one dot is chosen.
		if (fingerX >= 0 && !pattern.isEmpty()) {
			int last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
		}
	}
}
