package com.example.util.navigationBar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip bound to a ViewPager: one title per page in a row that scrolls sideways, an
 * underline under the current title that follows the paging, and a thin line along the bottom.
 * Tapping a title shows its page; paging selects its title.
 */
public class NavitationFollowScrollLayout extends LinearLayout {

	public interface OnTitleClickListener {
		void onTitleClick(View v);
	}

	public interface OnNaPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private final HorizontalScrollView scrollView;
	private final LinearLayout titleLayout;
	private final View navLine;
	private final View bgLine;
	private TextView[] titleViews = new TextView[0];
	private ViewPager viewPager;
	private int titleColor, selectedColor;
	private int textSize, selectedTextSize;
	private int titleWidth;
	private int lineMarginLeft;
	private OnTitleClickListener onTitleClickListener;
	private OnNaPageChangeListener onNaPageChangeListener;

	public NavitationFollowScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(VERTICAL);
		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(HORIZONTAL);
		box.addView(titleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		navLine = new View(context);
		box.addView(navLine, new LayoutParams(0, 0));
		scrollView.addView(box);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bgLine = new View(context);
		addView(bgLine, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Builds one title per page and binds to the pager.
	 *
	 * @param titleColor       colour resource of the other titles
	 * @param selectedColor    colour resource of the current title
	 * @param textSize         title size in sp
	 * @param selectedTextSize current title size in sp
	 * @param titlePadding     space above and below a title, in dp
	 * @param showNavLine      whether the underline is shown
	 * @param navLineColor     colour resource of the underline
	 * @param navLineWidth     underline width in dp; 0 = the title width less the two margins
	 * @param lineMarginLeft   underline inset from the title's left edge, in dp
	 * @param lineMarginRight  underline inset from the title's right edge, in dp
	 * @param titleWidth       width of one title in dp
	 */
	public void setViewPager(Context context, String[] titles, ViewPager viewPager, int titleColor,
			int selectedColor, int textSize, int selectedTextSize, int titlePadding,
			boolean showNavLine, int navLineColor, float navLineWidth, float lineMarginLeft,
			float lineMarginRight, int titleWidth) {
		this.viewPager = viewPager;
		this.titleColor = ContextCompat.getColor(context, titleColor);
		this.selectedColor = ContextCompat.getColor(context, selectedColor);
		this.textSize = textSize;
		this.selectedTextSize = selectedTextSize;
		this.titleWidth = dp(titleWidth);
		this.lineMarginLeft = dp(lineMarginLeft);

		titleLayout.removeAllViews();
		titleViews = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView title = new TextView(context);
			title.setText(titles[i]);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, dp(titlePadding), 0, dp(titlePadding));
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					NavitationFollowScrollLayout.this.viewPager.setCurrentItem(position);
					if (onTitleClickListener != null) {
						onTitleClickListener.onTitleClick(v);
					}
				}
			});
			titleLayout.addView(title, new LayoutParams(this.titleWidth, LayoutParams.WRAP_CONTENT));
			titleViews[i] = title;
		}

		LayoutParams lp = (LayoutParams) navLine.getLayoutParams();
		lp.width = navLineWidth > 0 ? dp(navLineWidth)
				: Math.max(0, this.titleWidth - this.lineMarginLeft - dp(lineMarginRight));
		navLine.setLayoutParams(lp);
		navLine.setBackgroundColor(ContextCompat.getColor(context, navLineColor));
		navLine.setVisibility(showNavLine ? VISIBLE : GONE);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveLine(position + positionOffset);
				if (onNaPageChangeListener != null) {
					onNaPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (onNaPageChangeListener != null) {
					onNaPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onNaPageChangeListener != null) {
					onNaPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		select(viewPager.getCurrentItem());
	}

	/**
	 * The thin line along the bottom of the strip.
	 */
	public void setBgLine(Context context, int heightDp, int colorRes) {
		LayoutParams lp = (LayoutParams) bgLine.getLayoutParams();
		lp.height = dp(heightDp);
		bgLine.setLayoutParams(lp);
		bgLine.setBackgroundColor(ContextCompat.getColor(context, colorRes));
	}

	/**
	 * The underline under the current title.
	 */
	public void setNavLine(Context context, int heightDp, int colorRes) {
		LayoutParams lp = (LayoutParams) navLine.getLayoutParams();
		lp.height = dp(heightDp);
		navLine.setLayoutParams(lp);
		navLine.setBackgroundColor(ContextCompat.getColor(context, colorRes));
	}

	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	}

	public void setOnNaPageChangeListener(OnNaPageChangeListener onNaPageChangeListener) {
		this.onNaPageChangeListener = onNaPageChangeListener;
	}

	/** Highlights the title, moves the underline under it and scrolls it towards the middle. */
	private void select(int position) {
		for (int i = 0; i < titleViews.length; i++) {
			boolean selected = i == position;
			titleViews[i].setTextColor(selected ? selectedColor : titleColor);
			titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : textSize);
			titleViews[i].setSelected(selected);
		}
		moveLine(position);
		scrollView.smoothScrollTo(position * titleWidth - (scrollView.getWidth() - titleWidth) / 2, 0);
	}

	/** position may be fractional while a page is dragged. */
	private void moveLine(float position) {
		navLine.setTranslationX(position * titleWidth + lineMarginLeft);
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
