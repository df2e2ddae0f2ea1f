// Stand-in for the TakePhoto library (not served here): size limits for the Luban-style compression.
package org.devio.takephoto.model;

public class LubanOptions {
	private final int mMaxSize;
	private final int mMaxWidth;
	private final int mMaxHeight;

	private LubanOptions(Builder builder) {
		mMaxSize = builder.mMaxSize;
		mMaxWidth = builder.mMaxWidth;
		mMaxHeight = builder.mMaxHeight;
	}

	public int getMaxSize() {
		return mMaxSize;
	}

	public int getMaxWidth() {
		return mMaxWidth;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	public static class Builder {
		private int mMaxSize;
		private int mMaxWidth;
		private int mMaxHeight;

		/** Largest file size in bytes. */
		public Builder setMaxSize(int maxSize) {
			mMaxSize = maxSize;
			return this;
		}

		public Builder setMaxWidth(int maxWidth) {
			mMaxWidth = maxWidth;
			return this;
		}

		public Builder setMaxHeight(int maxHeight) {
			mMaxHeight = maxHeight;
			return this;
		}

		public LubanOptions create() {
			return new LubanOptions(this);
		}
	}
}
