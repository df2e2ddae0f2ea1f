/*
 * Shows a Baidu map centred on one point passed in the launching Intent and marked with a focus
 * icon. onCreate reads "longitude" and "latitude" as strings from the extras and parses them to
 * doubles. It then sets a normal map at zoom 15, adds the marker overlay and moves the map centre
 * onto it. The resume, pause and destroy callbacks forward to the MapView so the map follows the
 * activity lifecycle.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.fubaagent.R;

/**
 * @Describe 获取经纬度并增加标记
 */
public class LocationFilterActivity extends Activity {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_location_filter);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15F));

        //获取地理坐标
        Bundle bundle = this.getIntent().getExtras();
        String longitudestr = bundle.getString("longitude");
        String latitudestr = bundle.getString("latitude");
        // Both extras must be numeric strings, for example "116.40", which parses to 116.4;
        // Double.valueOf throws on null or unparsable text and aborts onCreate.
        Double longitude = Double.valueOf(longitudestr);
        Double latitude = Double.valueOf(latitudestr);

        //在地理位置上添加标记并居中显示
        LatLng point = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
        // Centring comes after the zoom set earlier, so the map ends at zoom 15 over the marker.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    class LocationEntity {
        BDLocation location;
        long time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
