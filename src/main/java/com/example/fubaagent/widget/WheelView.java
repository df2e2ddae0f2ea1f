/*
 * Vertical wheel that draws rows from a WheelViewAdapter around a centre band marked by two grey
 * lines. Touch moves go to scrollBy, which adds to scrollingOffset and turns each whole row height
 * passed into a change of currentItem through changeCurrentItem, the one place listeners are
 * notified. On release, a fast finger starts a Scroller fling; otherwise justify starts a short
 * scroll back to offset 0. computeScroll feeds the scroller's steps into scrollBy and chains into
 * justify when a fling ends. Row height comes from measuring the adapter's first item and is
 * dropped whenever the data or the adapter changes.
 */
package com.example.fubaagent.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.example.fubaagent.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of adapter items. The current item sits in the middle between two lines; a
 * drag or fling turns the wheel and every change of the current item (by touch or by
 * setCurrentItem) is reported to the changing listeners.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * Sets the measured height in rows. It does not limit how many rows onDraw draws.
	 */
	private int visibleItems = 5;
	/**
	 * Cached row height; 0 means the next getItemHeight call measures again.
	 */
	private int itemHeight;
	/** Drag distance not yet turned into whole items, in px; positive = moved down. */
	private int scrollingOffset;
	/**
	 * One view reused for every row: the adapter gets it back as the convert view each time an
	 * item is measured or drawn.
	 */
	private View itemView;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastY;
	/**
	 * Scroller y already passed to scrollBy, so computeScroll feeds only the change since the
	 * previous frame.
	 */
	private int lastScrollerY;
	/**
	 * True while the scroller runs a justify and false during a fling. It decides what happens
	 * when the scroller finishes.
	 */
	private boolean justifying;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clearing the height makes the next layout measure the first item again, since the
			// new data may have rows of another size.
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			// Unregistering stops the old adapter's changes from resetting this wheel.
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemView = null;
		itemHeight = 0;
		// Stopping the scroller keeps a running fling from moving the wheel through the new data.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		// Keep the current item inside the new data.
		int count = getItemsCount();
		if (currentItem >= count) {
			// Current item 7 with a new 5-item adapter becomes 4, and an empty adapter gives 0.
			// The assignment is direct, so no listener hears this change.
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves the wheel to the item (clamped to the data) and notifies the listeners if it changed.
	 */
	public void setCurrentItem(int index) {
		// Stopping the scroller first keeps computeScroll from moving the wheel off the chosen
		// item afterwards.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Index -3 becomes 0, and index 10 with 6 items becomes 5.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterating over a copy lets a listener add listeners during the callback without a
			// ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Height of one row, taken from the adapter's first item. */
	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			itemView = viewAdapter.getItem(0, itemView, null);
			// UNSPECIFIED specs let the first item report its natural height.
			itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = itemView.getMeasuredHeight();
		}
		if (itemHeight == 0) {
			// No data yet: a plain text row.
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A row of 40 px, 5 visible rows and no padding ask for 200 px, which resolveSize may
		// shrink to fit the parent's spec.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth();
		int center = getHeight() / 2;
		int count = getItemsCount();
		// Rows from the middle to an edge plus one, so partly visible rows at both edges are
		// drawn. A height of 200 with h 40 gives center 100 and around 3, so currentItem-3 through
		// currentItem+3 are drawn.
		int around = center / h + 1;
		for (int i = -around; i <= around; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			itemView = viewAdapter.getItem(index, itemView, null);
			itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, width, h);
			canvas.save();
			// Row i's top sits half a row above the centre, moved by i rows and by the pending
			// drag offset.
			canvas.translate(0, center - h / 2 + i * h + scrollingOffset);
			itemView.draw(canvas);
			canvas.restore();
		}
		// The two lines mark the band that holds the current item.
		canvas.drawLine(0, center - h / 2, width, center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, width, center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when disabled or empty, so touches are consumed without moving the
		// wheel.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking the gesture away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is truncated to whole pixels and lastY advances by that amount only, so the
			// fractions carry over to the next move instead of being lost.
			int dy = (int) (event.getY() - lastY);
			if (dy != 0) {
				lastY += dy;
				scrollBy(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, compared against the scaled system minimum for a
			// fling.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				justifying = false;
				lastScrollerY = 0;
				// The bounds are effectively open, so the wheel's ends are enforced by scrollBy
				// rather than by the scroller.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Turns the wheel by dy px; whole items passing the middle change the current item. */
	private void scrollBy(int dy) {
		int h = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += dy;
		// With h 40 at item 5, an offset of 50 gives round(1.25) = 1, so the target is 4. The
		// offset then drops by 40 to 10, leaving item 4 centred and shifted 10 px.
		int target = currentItem - Math.round((float) scrollingOffset / h);
		if (target <= 0) {
			target = 0;
		} else if (target >= count - 1) {
			target = count - 1;
		}
		scrollingOffset -= (currentItem - target) * h;
		changeCurrentItem(target);
		// No turning past the first or last item.
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/** Brings the current item back to the middle. */
	private void justify() {
		if (scrollingOffset != 0) {
			justifying = true;
			lastScrollerY = 0;
			// Scrolls by the opposite of the offset over 200 ms: an offset of 10 is scrolled -10
			// back to the centre.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the previous frame is passed on, because scrollBy adds to the
			// offset.
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				if (justifying) {
					// Setting exactly 0 at the end clears any remainder that rounding in scrollBy
					// left over.
					scrollingOffset = 0;
					justifying = false;
				} else {
					// A fling can stop between rows, so justify centres the current item
					// afterwards.
					justify();
				}
			}
			// Requests another frame, so computeScroll runs again while the scroller is active.
			postInvalidateOnAnimation();
		}
	}
}
