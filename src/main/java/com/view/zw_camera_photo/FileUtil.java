package com.view.zw_camera_photo;

import android.os.Environment;

import java.io.File;

/**
 * 拍照、裁剪用的临时图片, all in {external storage}/temp/ (FileProvider external-path ".").
 */
public class FileUtil {
	private static final File DIR = tempDir();
	// 拍照输出
	public static final String PUBLIC_CACHE = new File(DIR, "photo.jpg").getPath();
	// 相册图片的副本
	public static final String IMG_CACHE1 = new File(DIR, "img_cache1.jpg").getPath();
	// 裁剪结果
	public static final String IMG_CACHE2 = new File(DIR, "img_cache2.jpg").getPath();

	private static File tempDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "temp");
		dir.mkdirs();
		return dir;
	}
}
