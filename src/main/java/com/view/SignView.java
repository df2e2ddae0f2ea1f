package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad: each finger stroke is kept as a path and drawn with the current line paint.
 */
public class SignView extends View {

	private final List<Path> paths = new ArrayList<Path>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path current;
	private float lastX, lastY;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5);
	}

	public void setLineWidth(int width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	public void setLineColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Removes every stroke.
	 */
	public void clearPath() {
		paths.clear();
		current = null;
		invalidate();
	}

	/**
	 * Number of strokes drawn since the last clear; 0 means the pad is empty.
	 */
	public int getLineCount() {
		return paths.size();
	}

	/**
	 * Renders the strokes on a white bitmap of the given size.
	 */
	public Bitmap getImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		drawPaths(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPaths(canvas);
	}

	private void drawPaths(Canvas canvas) {
		for (Path path : paths) {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			current = new Path();
			current.moveTo(x, y);
			// A dot is a stroke too.
			current.lineTo(x + 0.1f, y);
			paths.add(current);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.lineTo(x, y);
			}
			current = null;
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
