/*
 * Closes a stream or other Closeable, doing nothing for null and ignoring any IOException thrown
 * by close.
 */
package com.view.zw_camera_photo.croplib;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
	// 关闭流, 忽略 null 和关闭时的异常
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
