// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    /**
     * Centres the map on the point, keeping its zoom.
     */
    public static MapStatusUpdate newLatLng(LatLng point) {
        return new MapStatusUpdate(point);
    }

    /**
     * Moves the map to the status' centre and zoom.
     */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status.target, status.zoom);
    }
}
