// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private final LatLng target;
    // null keeps the map's zoom
    private final Float zoom;

    MapStatusUpdate(LatLng target) {
        this(target, null);
    }

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target, zoom != null ? zoom : status.zoom);
    }
}
