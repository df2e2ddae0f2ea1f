/*
 * A horizontal AdapterView that keeps one child per adapter item and scrolls by moving the
 * children rather than by scrollTo. setAdapter and the data observer set dataChanged, which makes
 * the next measure or layout pass rebuild all children. onLayout then sums the child widths into
 * maxOffset and clamps offset. Touches pass through onInterceptTouchEvent and onTouchEvent into
 * one GestureDetector. Drags and flings change offset, which scrollToOffset clamps and applies;
 * taps hit-test the children and fire item clicks.
 */
package com.example.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List that lays its adapter's views out from left to right and scrolls sideways. Every item view
 * is kept as a child (the lists shown here are short). Taps on an item go to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	/** How far the content is scrolled to the left, in px. */
	private int offset;
	/**
	 * Largest allowed offset: total child width minus the inner width, never below 0. Children
	 * totalling 600 px in a 400 px inner area give 200.
	 */
	private int maxOffset;
	/**
	 * X of the last ACTION_DOWN, kept for the slop test in onInterceptTouchEvent.
	 */
	private float downX;
	private final int touchSlop;
	private final Scroller scroller;
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data restarts from the left edge; onChanged then schedules the rebuild.
			offset = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// Once a sideways drag starts, this keeps an enclosing scrolling parent from
					// taking the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the new x, so dragging left gives a positive
				// value, raises offset and reveals items further right.
				scrollToOffset(offset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocityX) must increase
				// offset. The bounds 0 and maxOffset limit the fling, and computeScroll applies
				// each step.
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A child's index equals its adapter position, because fillChildren adds every
				// item in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
		// Plain taps and drags only: no double-tap or long-press handling.
		detector.setOnDoubleTapListener(null);
		detector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the left edge with no fling in progress.
		offset = 0;
		scroller.forceFinished(true);
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the given item starts at the left edge. */
	@Override
	public void setSelection(int position) {
		// Positions are checked against the current children, so a call before the first layout
		// does nothing.
		if (position >= 0 && position < getChildCount()) {
			// getLeft already includes paddingLeft minus offset, so this gives the child's start
			// within the content. With padding 10, offset 50 and child left 110, the result is
			// 150.
			scrollToOffset(getChildAt(position).getLeft() + offset - getPaddingLeft());
		}
	}

	/** Rebuilds the children from the adapter after a change. */
	private void fillChildren() {
		dataChanged = false;
		// Every child is rebuilt with convertView null, so no view is reused.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// A child without layout params is sized by its content horizontally and fills the
				// height.
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is used exactly. Wrap or match width is measured unbounded, because
			// the row may be wider than the view.
			int childWidth = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The view's own width comes from its parent's spec, not from the children. The height is
		// the tallest child plus vertical padding, limited by the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A change that arrives after measuring is rebuilt here, then measured again at the
		// current size before the children are placed.
		if (dataChanged) {
			fillChildren();
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		maxOffset = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
		// When content shrinks, offset is pulled back so the last item stays at the right edge.
		offset = Math.min(offset, maxOffset);
		positionChildren();
	}

	/** Places the children side by side, shifted left by the scroll offset. */
	private void positionChildren() {
		int x = getPaddingLeft() - offset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollToOffset(int newOffset) {
		// Clamps offset to 0..maxOffset. With maxOffset 200, an offset of 190 plus a drag of 30
		// stops at 200.
		offset = Math.max(0, Math.min(newOffset, maxOffset));
		positionChildren();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToOffset(scroller.getCurrX());
			// Keeps redrawing, and so calling computeScroll again, until the fling ends.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			detector.onTouchEvent(ev);
			// ACTION_DOWN is fed to the detector here because a child may handle the rest of the
			// gesture. Returning false lets the children still receive it.
			return false;
		case MotionEvent.ACTION_MOVE:
			// Take over from a child once the finger moves sideways.
			return Math.abs(ev.getX() - downX) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
