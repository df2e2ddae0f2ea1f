// Stand-in for the TakePhoto library (not served here): the images a pick or capture produced.
package org.devio.takephoto.model;

import java.util.ArrayList;

public class TResult {
	private final ArrayList<TImage> mImages;

	public TResult(ArrayList<TImage> images) {
		mImages = images;
	}

	public ArrayList<TImage> getImages() {
		return mImages;
	}

	public TImage getImage() {
		return mImages.isEmpty() ? null : mImages.get(0);
	}
}
