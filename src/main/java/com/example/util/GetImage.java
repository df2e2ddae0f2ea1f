/*
 * Loads an image URL into an ImageView through Picasso, using the view's own context.
 */
package com.example.util;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 把网络图片加载到 ImageView.
 */
public class GetImage {

	public void getData(ImageView imageView, String url) {
		Picasso.with(imageView.getContext()).load(url).into(imageView);
	}
}
