/*
 * Holds Android permission name strings as shared constants and groups some of them into an array
 * suited to a single permission request.
 */
package com.example.fubaagent.widget;

import android.Manifest;

public class PermissionConstant {

	public static final String CAMERA = Manifest.permission.CAMERA;
	public static final String NOTIFICTION = Manifest.permission.ACCESS_NOTIFICATION_POLICY;
	public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
	public static final String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;
	public static final String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
	public static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
	public static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
	public static final String LOCATION1 = Manifest.permission.ACCESS_FINE_LOCATION;
	/**
	 * Holds four entries only: camera, storage read, and both location levels; the other constants
	 * must be requested on their own.
	 */
	public static final String[]  ALL_PERMISSION = {
				CAMERA,
				READ_STORAGE,
				LOCATION,
				LOCATION1
			};

}
