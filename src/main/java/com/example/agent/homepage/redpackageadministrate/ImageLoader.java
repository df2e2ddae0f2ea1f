package com.example.agent.homepage.redpackageadministrate;

/**
 * 网络图片加载的单例: threadCount download threads taking queued requests in FIFO or LIFO order.
 */
public class ImageLoader {
	private static ImageLoader mInstance;

	private int mThreadCount;
	private Type mType;

	public enum Type {
		FIFO, LIFO;
	}

	private ImageLoader(int threadCount, Type type) {
		mThreadCount = threadCount;
		mType = type;
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}
}
