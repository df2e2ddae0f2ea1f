// Stand-in for the Baidu Map SDK (not served here): makes marker images; the map draws nothing, so only the id is kept.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
