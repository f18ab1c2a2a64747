package pers.ksy.common.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Static device and network queries. Each manager is cached from the first Context passed, and
 * later contexts are not used to look it up again.
 */
public class SystemUtil {
    // 网络连接状态管理

    private static ConnectivityManager connectivityManager;

    // 电话状态管理

    private static TelephonyManager telephonyManager;

    /**
     * 获取设备ID(IMEI)
     *
     * @param context 上下文
     * @return 设备ID(IMEI)
     */
    public static String getDeviceId(Context context) {
        // Needs the READ_PHONE_STATE permission.
        return getTelephonyManager(context).getDeviceId();
    }

    /**
     * @param context 上下文
     * @return Mac地址
     */
    public static String getMacAddr(Context context) {
        // Needs the ACCESS_WIFI_STATE permission.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    /**
     * Returns the unique subscriber ID, for example, the IMSI for a GSM phone
     * for a CDMA phone, Return null if it is unavailable. requires
     * Manifest.permission#READ_PHONE_STATE
     *
     * @param context 上下文
     * @return 设备ID(IMSI)
     */
    public static String getSubscriberId(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }

    /**
     * 检查当前WIFI状态
     *
     * @param context 上下文
     * @return WIFI状态
     */
    public static NetworkInfo.State getWifiNetworkStatus(Context context) {
        return getNetworkStatus(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 检查当前移动网络状态
     *
     * @param context 上下文
     * @return 移动网络状态
     */
    public static NetworkInfo.State getMobileNetworkStatus(Context context) {
        return getNetworkStatus(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 检查以太网状态
     *
     * @param context 上下文
     * @return 以太网状态
     */
    public static NetworkInfo.State getEthernetNetworkStatus(Context context) {
        return getNetworkStatus(context, ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * 检查当前蓝牙网络状态
     *
     * @param context 上下文
     * @return 蓝牙网络状态
     */
    public static NetworkInfo.State getBlueToothNetworkStatus(Context context) {
        return getNetworkStatus(context, ConnectivityManager.TYPE_BLUETOOTH);
    }

    /** The state of one network type, UNKNOWN where the device lacks that type. */
    private static NetworkInfo.State getNetworkStatus(Context context, int type) {
        NetworkInfo info = getConnectivityManager(context).getNetworkInfo(type);
        return info == null ? NetworkInfo.State.UNKNOWN : info.getState();
    }

    /**
     * 检测是否有网络连接
     *
     * @param context 上下文
     * @return 是否有网络连接
     */
    public static boolean isConnectedNetwork(Context context) {
        // Checks Wi-Fi, mobile, Ethernet, then Bluetooth, and stops at the first one found
        // CONNECTED. A network that is still CONNECTING counts as not connected.
        return (getWifiNetworkStatus(context) == NetworkInfo.State.CONNECTED)
                || (getMobileNetworkStatus(context) == NetworkInfo.State.CONNECTED)
                || (getEthernetNetworkStatus(context) == NetworkInfo.State.CONNECTED)
                || (getBlueToothNetworkStatus(context) == NetworkInfo.State.CONNECTED);
    }

    /**
     *
     * @param context 上下文
     * @return TelephonyManager对象
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        // Looked up only once, so the cache holds the service from whichever Context came first.
        if (telephonyManager == null) {

            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     *
     * @param context 上下文
     * @return ConnectivityManager对象
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        // Looked up only once, so the cache holds the service from whichever Context came first.
        if (connectivityManager == null) {

            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

}
