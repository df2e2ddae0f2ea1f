// Stand-in for the XBanner library (not served here): a banner that shows one ImageView per data item, pages with a Handler and reports taps.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's XBanner, which pages through a ViewPager the user can swipe, this stub
 * stacks one ImageView per item and shows only the current one by toggling visibility, so pages
 * change only through auto play and no page indicator is drawn.
 */
public class XBanner extends FrameLayout {
	/** Fills the view of one page with the item's image. */
	public interface XBannerAdapter {
		void loadBanner(XBanner banner, Object model, View view, int position);
	}

	public interface OnItemClickListener {
		void onItemClick(XBanner banner, Object model, View view, int position);
	}

	private static final long AUTO_PLAY_INTERVAL_MS = 5000;

	private final List<Object> mData = new ArrayList<Object>();
	private final List<ImageView> mPages = new ArrayList<ImageView>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoPlayTask = new Runnable() {
		@Override
		public void run() {
			if (mAutoPlayAble && mPages.size() > 1) {
				showPage((mCurrentItem + 1) % mPages.size());
			}
			mHandler.postDelayed(this, AUTO_PLAY_INTERVAL_MS);
		}
	};
	private XBannerAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private boolean mAutoPlayAble = true;
	private boolean mPlaying;
	private int mCurrentItem;

	public XBanner(Context context) {
		super(context);
	}

	public XBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Replaces the items; one page is made for each, and each is handed to the adapter if one is set. */
	public void setBannerData(List<?> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		removeAllViews();
		mPages.clear();
		for (int i = 0; i < mData.size(); i++) {
			final int position = i;
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(XBanner.this, mData.get(position), v, position);
					}
				}
			});
			addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mPages.add(page);
		}
		bindPages();
		showPage(0);
	}

	public void loadImage(XBannerAdapter adapter) {
		mAdapter = adapter;
		bindPages();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setAutoPlayAble(boolean autoPlayAble) {
		mAutoPlayAble = autoPlayAble;
	}

	public void startAutoPlay() {
		stopAutoPlay();
		mPlaying = true;
		mHandler.postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL_MS);
	}

	public void stopAutoPlay() {
		mPlaying = false;
		mHandler.removeCallbacks(mAutoPlayTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoPlayTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPlaying) {
			startAutoPlay();
		}
	}

	private void bindPages() {
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mPages.size(); i++) {
			mAdapter.loadBanner(this, mData.get(i), mPages.get(i), i);
		}
	}

	private void showPage(int position) {
		mCurrentItem = position;
		for (int i = 0; i < mPages.size(); i++) {
			mPages.get(i).setVisibility(i == position ? VISIBLE : GONE);
		}
	}
}
