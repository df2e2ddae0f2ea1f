/*
 * Full-screen black pager over the image URLs in the "url" string-list extra, opened at the
 * "currentPosition" extra (default 0). Each page is a new ImageView that Picasso fills and fits to
 * the screen, and tapping any page finishes the activity. The pager is built in code and set as
 * the whole content view.
 */
package com.example.fubaagent.photoView;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.fubaagent.MyBaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 查看大图: pages through the "url" images starting at "currentPosition"; a tap closes it.
 */
public class PhotoViewActivity extends MyBaseActivity {
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayListExtra("url");
		// A missing extra becomes an empty list, so getCount returns 0 instead of failing.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int currentPosition = getIntent().getIntExtra("currentPosition", 0);

		ViewPager viewPager = new ViewPager(this);
		// The pager gets a generated id because no layout supplies one.
		viewPager.setId(View.generateViewId());
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.setCurrentItem(currentPosition);
		setContentView(viewPager);
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own ImageView, because instantiateItem returns the view
			// itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Picasso.with(PhotoViewActivity.this).load(urls.get(position)).into(imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view here leaves attached only the pages the pager still holds.
			container.removeView((View) object);
		}
	}
}
