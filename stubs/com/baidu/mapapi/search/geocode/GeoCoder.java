// Stand-in for the Baidu search SDK's GeoCoder: answers a reverse geocode later on the main thread with an address made from the point.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Lets go of the listener; answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    /**
     * Posts the answer to the main thread. The address is the point's coordinates, as no place
     * names can be had here; with no point the answer is RESULT_NOT_FOUND.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ReverseGeoCodeResult result;
                if (point == null) {
                    result = new ReverseGeoCodeResult(null, null);
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result = new ReverseGeoCodeResult(point, String.format(Locale.US, "%.5f, %.5f",
                            point.latitude, point.longitude));
                }
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
