/*
 * An ExpandableListView that paints a header for the group at the top over its own rows. It
 * listens to its own scrolling, and after every layout and scroll updateHeader finds the group of
 * the first visible row. When that group is expanded, updateHeader asks the adapter to bind the
 * header, but only when the group or adapter has changed; it then measures the header and works
 * out its top offset. dispatchDraw paints the header at that offset. The header is never added as
 * a child, so it is measured and drawn by hand, and it takes no touches. Without a
 * PinnedHeaderExpandableAdapter, nothing is pinned.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps a header for the group at the top of the list pinned over the
 * rows while that group is expanded. The next group's row pushes the header up as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Not a child of this list: measureHeader lays it out and dispatchDraw draws it.
	 */
	private View headerView;
	/** Group and adapter the header was last filled for. */
	private int headerGroup = -1;
	private Object headerAdapter;
	/**
	 * updateHeader writes this and headerTop, and dispatchDraw reads both.
	 */
	private boolean headerVisible;
	private int headerTop;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later setOnScrollListener call replaces this listener; the header then moves only on
		// layout.
		setOnScrollListener(this);
	}

	/**
	 * The view drawn as the pinned header; the adapter fills it with the group's title.
	 */
	public void setHeaderView(View view) {
		headerView = view;
		// Default params let measureHeader read a height without a null check.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// -1 matches no group, so the next update binds and measures the new view.
		headerGroup = -1;
		requestLayout();
	}

	private void measureHeader() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int lpHeight = headerView.getLayoutParams().height;
		// A positive fixed height is measured exactly. MATCH_PARENT (-1) and WRAP_CONTENT (-2)
		// both fall to UNSPECIFIED, so the header takes its content height.
		int heightSpec = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Before the first layout getWidth is 0, so the width can be negative; the clamp keeps the
		// measure spec at 0 or more.
		headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
		headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null && changed) {
			// A changed size means a new width, so the header is rebound and remeasured.
			headerGroup = -1;
		}
		updateHeader();
	}

	/** Works out which group's header shows and where. */
	private void updateHeader() {
		headerVisible = false;
		if (headerView == null || getChildCount() == 0
				|| !(getExpandableListAdapter() instanceof PinnedHeaderExpandableAdapter)) {
			return;
		}
		PinnedHeaderExpandableAdapter adapter = (PinnedHeaderExpandableAdapter) getExpandableListAdapter();
		int first = getFirstVisiblePosition();
		// For a child row, this is the index of its parent group.
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || group >= adapter.getGroupCount() || !isGroupExpanded(group)) {
			// A collapsed group at the top shows no header.
			return;
		}
		if (group != headerGroup || adapter != headerAdapter) {
			adapter.bindHeader(headerView, group);
			measureHeader();
			headerGroup = group;
			headerAdapter = adapter;
		}
		int height = headerView.getMeasuredHeight();
		headerTop = getPaddingTop();
		if (group + 1 < adapter.getGroupCount()) {
			// The next group row's index among the visible children. For example, if first is 10
			// and the next group's row is at flat position 14, next is 4.
			int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
			// If the next group's row is off screen, the header stays at the top padding.
			if (next >= 0 && next < getChildCount()) {
				int nextTop = getChildAt(next).getTop();
				if (nextTop < headerTop + height) {
					// This pushes the header up as the next row arrives. With top padding 0, a
					// height of 50 and the next row's top at 30, headerTop is -20, so the header
					// is drawn 20 px above the top.
					headerTop = nextTop - height;
				}
			}
		}
		headerVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			canvas.save();
			canvas.translate(getPaddingLeft(), headerTop);
			// The clip keeps the header inside its own bounds; restore leaves the canvas unchanged
			// for any later drawing.
			canvas.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
			headerView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader();
		// The header is not a child, so scrolling alone would not repaint it at its new offset.
		invalidate();
	}
}
