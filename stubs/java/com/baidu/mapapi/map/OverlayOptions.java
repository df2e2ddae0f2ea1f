// Stand-in for the Baidu Map SDK (not served here): something that can be added onto the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
