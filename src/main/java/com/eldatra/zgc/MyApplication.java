package com.eldatra.zgc;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.UserNet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class MyApplication extends Application {

    /**
     * Root address of the API server, a setting that runs and tests point at their server.
     */
    public static String API_ROOT = "http://127.0.0.1:8080";

    /**
     * Address of the SMS service that SmsNet.login posts to, a setting like API_ROOT.
     */
    public static String SMS_URL = "https://api.sms.ronghub.com/sendCode.json";

    /**
     * The logged-in user, null while nobody is logged in.
     */
    public static User currentUser;

    /**
     * The last position the location client reported, null until the first one.
     */
    public static BDLocation mLocation;

    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Each position is kept, and sent to the server while a user is logged in.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mLocation = location;
                if (currentUser != null) {
                    new UserNet(MyApplication.this).updatePosition(location.getLatitude(), location.getLongitude(),
                            location.getAddrStr(), new BaseGsonHttpResponseHandler<Result>(MyApplication.this,
                                    Result.RESULT_TYPE_TOKEN) {
                                @Override
                                public void onSuccess(Result result) {
                                }
                            });
                }
            }
        });
        locationClient.start();
    }

    /**
     * Shows mLocation as the map's location point and centres the map there; does nothing while
     * no position is known.
     */
    public static void setMapToCurrentLocation(BaiduMap baiduMap) {
        if (mLocation == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(mLocation.getLatitude())
                .longitude(mLocation.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        LatLng point = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }
}
