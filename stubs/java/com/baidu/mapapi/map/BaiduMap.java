// Stand-in for the Baidu Map SDK (not served here): the map model of a MapView; keeps its type, status and overlays, renders nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private int mMapType = MAP_TYPE_NORMAL;
	private MapStatus mMapStatus = new MapStatus(null, 12f);
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	public void setMapType(int mapType) {
		mMapType = mapType;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mMapStatus = update.applyTo(mMapStatus);
		}
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void addOverlay(OverlayOptions options) {
		if (options != null) {
			mOverlays.add(options);
		}
	}

	/** The overlays (markers) added so far, in order. */
	public List<OverlayOptions> getOverlayOptions() {
		return Collections.unmodifiableList(mOverlays);
	}
}
