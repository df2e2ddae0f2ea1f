// Stand-in for the TakePhoto library (not served here): crop settings; no crop step is run by this stand-in.
package org.devio.takephoto.model;

public class CropOptions {
	private final boolean mWithOwnCrop;

	private CropOptions(Builder builder) {
		mWithOwnCrop = builder.mWithOwnCrop;
	}

	public boolean isWithOwnCrop() {
		return mWithOwnCrop;
	}

	public static class Builder {
		private boolean mWithOwnCrop;

		public Builder setWithOwnCrop(boolean withOwnCrop) {
			mWithOwnCrop = withOwnCrop;
			return this;
		}

		public CropOptions create() {
			return new CropOptions(this);
		}
	}
}
