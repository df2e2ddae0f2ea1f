package com.view.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Eight dots on a ring; the bright, full-size dot moves round once a second and the others fade
 * and shrink behind it.
 */
public class BallSpinFadeLoaderIndicator extends Drawable {

	private static final int DOTS = 8;
	private static final long PERIOD = 1000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int alpha = 255;

	public BallSpinFadeLoaderIndicator() {
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
	}

	void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float size = Math.min(bounds.width(), bounds.height());
		float dot = size / 10f;
		float ring = size / 2f - dot;
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		// Phase 0..DOTS: which dot is the leading one right now.
		float phase = (SystemClock.uptimeMillis() % PERIOD) * DOTS / (float) PERIOD;
		int color = paint.getColor();
		for (int i = 0; i < DOTS; i++) {
			// 0 for the leading dot, growing for the dots behind it.
			float behind = ((phase - i) % DOTS + DOTS) % DOTS / DOTS;
			float fade = 1f - behind;
			double angle = 2 * Math.PI * i / DOTS;
			paint.setAlpha((int) (alpha * (0.3f + 0.7f * fade)));
			canvas.drawCircle(cx + (float) (ring * Math.cos(angle)),
					cy + (float) (ring * Math.sin(angle)), dot * (0.4f + 0.6f * fade), paint);
		}
		paint.setColor(color);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
