package com.example.agent.homepage.my;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The selected string is drawn large in the middle, its neighbours
 * smaller and fainter; dragging moves the selection and the listener hears the selected string
 * when the finger is lifted.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	/** Drag distance not yet turned into whole rows, in px; positive = moved down. */
	private float offset;
	private float lastY;
	private final float rowHeight;
	private final float maxTextSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener selectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		rowHeight = 40 * density;
		maxTextSize = 20 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int around = (int) (centerY / rowHeight) + 1;
		for (int i = -around; i <= around; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * rowHeight + offset;
			// 1 in the middle, falling to 0 half the view away.
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / Math.max(centerY, 1f));
			paint.setTextSize(maxTextSize * (0.6f + 0.4f * scale));
			paint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Each row that passes the middle moves the selection by one.
			int target = selected - Math.round(offset / rowHeight);
			target = Math.max(0, Math.min(target, data.size() - 1));
			offset -= (selected - target) * rowHeight;
			selected = target;
			if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (selectListener != null && selected < data.size()) {
				selectListener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
