package com.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Rounded rectangle background with a soft shadow around it.
 */
public class ShadowDrawable extends Drawable {

	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int shapeRadius;
	private final int shadowRadius;
	private final int offsetX;
	private final int offsetY;

	private ShadowDrawable(int shapeColor, int shapeRadius, int shadowColor, int shadowRadius,
			int offsetX, int offsetY) {
		this.shapeRadius = shapeRadius;
		this.shadowRadius = shadowRadius;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		shapePaint.setColor(shapeColor);
		shadowPaint.setColor(shapeColor);
		shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
	}

	/**
	 * Sets the shadowed shape as the view's background. Radii and offsets are in px.
	 */
	public static void setShadowDrawable(View view, int shapeColor, int shapeRadius, int shadowColor,
			int shadowRadius, int offsetX, int offsetY) {
		ShadowDrawable drawable = new ShadowDrawable(shapeColor, shapeRadius, shadowColor,
				shadowRadius, offsetX, offsetY);
		// Shadow layers on shapes need software drawing on older devices.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		view.setBackground(drawable);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Leave room for the shadow on every side, shifted by the offset.
		rect.set(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
				bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
		canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shapePaint);
	}

	@Override
	public void setAlpha(int alpha) {
		shapePaint.setAlpha(alpha);
		shadowPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		shapePaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
