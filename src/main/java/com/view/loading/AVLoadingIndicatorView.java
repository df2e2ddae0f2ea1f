package com.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: draws its indicator centred and keeps redrawing while it is shown.
 */
public class AVLoadingIndicatorView extends View {

	private BallSpinFadeLoaderIndicator indicator;
	private int color = 0xffffffff;
	private final int defaultSize;

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultSize = (int) (45 * context.getResources().getDisplayMetrics().density);
		setIndicator(new BallSpinFadeLoaderIndicator());
	}

	public void setIndicator(BallSpinFadeLoaderIndicator indicator) {
		if (this.indicator != null) {
			this.indicator.setCallback(null);
		}
		this.indicator = indicator;
		indicator.setCallback(this);
		indicator.setColor(color);
		updateBounds();
		invalidate();
	}

	public void setIndicatorColor(int color) {
		this.color = color;
		indicator.setColor(color);
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
		return who == indicator || super.verifyDrawable(who);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBounds();
	}

	/** A centred square inside the padding. */
	private void updateBounds() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		int left = getPaddingLeft() + (w - size) / 2;
		int top = getPaddingTop() + (h - size) / 2;
		indicator.setBounds(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		indicator.draw(canvas);
		if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
