// Stand-in for the TakePhoto library (not served here): picking options; the system gallery is always used and images are not rotated.
package org.devio.takephoto.model;

public class TakePhotoOptions {
	private final boolean mWithOwnGallery;
	private final boolean mCorrectImage;

	private TakePhotoOptions(Builder builder) {
		mWithOwnGallery = builder.mWithOwnGallery;
		mCorrectImage = builder.mCorrectImage;
	}

	public boolean isWithOwnGallery() {
		return mWithOwnGallery;
	}

	public boolean isCorrectImage() {
		return mCorrectImage;
	}

	public static class Builder {
		private boolean mWithOwnGallery;
		private boolean mCorrectImage;

		public Builder setWithOwnGallery(boolean withOwnGallery) {
			mWithOwnGallery = withOwnGallery;
			return this;
		}

		public Builder setCorrectImage(boolean correctImage) {
			mCorrectImage = correctImage;
			return this;
		}

		public TakePhotoOptions create() {
			return new TakePhotoOptions(this);
		}
	}
}
