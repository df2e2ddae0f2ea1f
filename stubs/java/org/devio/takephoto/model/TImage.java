// Stand-in for the TakePhoto library (not served here): one picked or taken image, as file paths.
package org.devio.takephoto.model;

public class TImage {
	private final String mOriginalPath;
	private String mCompressPath;

	public TImage(String originalPath) {
		mOriginalPath = originalPath;
	}

	public String getOriginalPath() {
		return mOriginalPath;
	}

	/** The compressed file, or the original file when no compression was asked for or needed. */
	public String getCompressPath() {
		return mCompressPath;
	}

	public void setCompressPath(String compressPath) {
		mCompressPath = compressPath;
	}
}
