// Stand-in for the Baidu map SDK's Projection: converts between map points and pixels of the map view, north up, the status target at the view's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final LatLng target;
    private final double degreesPerPixel;
    private final int centerX, centerY;

    Projection(MapStatus status, int width, int height) {
        this.target = status.target;
        // One 256-pixel tile spans the whole 360 degrees at zoom 0 and halves with each level.
        this.degreesPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
        this.centerX = width / 2;
        this.centerY = height / 2;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(centerX + (point.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(centerY - (point.latitude - target.latitude) / degreesPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) * degreesPerPixel,
                target.longitude + (point.x - centerX) * degreesPerPixel);
    }
}
