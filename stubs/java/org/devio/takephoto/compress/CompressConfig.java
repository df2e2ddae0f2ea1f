// Stand-in for the TakePhoto library (not served here): how far an image is compressed (bytes, pixels) and whether the raw file is kept.
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

public class CompressConfig {
	private int mMaxSize = 100 * 1024;
	private int mMaxWidth;
	private int mMaxHeight;
	private boolean mReserveRaw = true;

	private CompressConfig() {
	}

	public static CompressConfig ofLuban(LubanOptions options) {
		CompressConfig config = new CompressConfig();
		config.mMaxSize = options.getMaxSize();
		config.mMaxWidth = options.getMaxWidth();
		config.mMaxHeight = options.getMaxHeight();
		return config;
	}

	public void enableReserveRaw(boolean reserveRaw) {
		mReserveRaw = reserveRaw;
	}

	public boolean isReserveRaw() {
		return mReserveRaw;
	}

	/** Largest file size in bytes; 0 means no limit. */
	public int getMaxSize() {
		return mMaxSize;
	}

	/** Largest width in pixels; 0 means no limit. */
	public int getMaxWidth() {
		return mMaxWidth;
	}

	/** Largest height in pixels; 0 means no limit. */
	public int getMaxHeight() {
		return mMaxHeight;
	}

	public static class Builder {
		private final CompressConfig mConfig = new CompressConfig();

		public Builder setMaxSize(int maxSize) {
			mConfig.mMaxSize = maxSize;
			return this;
		}

		/** Largest length of the longer side. */
		public Builder setMaxPixel(int maxPixel) {
			mConfig.mMaxWidth = maxPixel;
			mConfig.mMaxHeight = maxPixel;
			return this;
		}

		public Builder enableReserveRaw(boolean reserveRaw) {
			mConfig.mReserveRaw = reserveRaw;
			return this;
		}

		public CompressConfig create() {
			return mConfig;
		}
	}
}
