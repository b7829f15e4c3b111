// Stand-in for the maker's livebase library: NetUtils, the kind of network the device is on.
// getNetworkType's codes are the ones its callers read: 0 unknown, 1 none, 2 mobile 2G (or unknown
// mobile), 3 Wi-Fi or Ethernet, 4 mobile 3G or newer (3G, 4G, 5G).
package com.baijiayun.livebase.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {
    private static final int NETWORK_UNKNOWN = 0, NETWORK_NONE = 1, NETWORK_2G = 2, NETWORK_WIFI = 3,
            NETWORK_3G = 4, NETWORK_4G = 5, NETWORK_5G = 6;

    public static int getNetworkType(Context context) {
        int kind = networkKind(context);
        return kind == NETWORK_4G || kind == NETWORK_5G ? NETWORK_3G : kind;
    }

    @SuppressWarnings("deprecation")
    private static int networkKind(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return NETWORK_UNKNOWN;
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return NETWORK_NONE;
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) return NETWORK_WIFI;
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP: case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
                default:
                    return NETWORK_2G;
            }
        } catch (SecurityException e) { // no ACCESS_NETWORK_STATE permission
            return NETWORK_UNKNOWN;
        }
    }

    /** The network kind as text, for logs. */
    public static String getSpecificNet(Context context) {
        switch (networkKind(context)) {
            case NETWORK_NONE: return "none";
            case NETWORK_2G: return "2G";
            case NETWORK_WIFI: return "WIFI";
            case NETWORK_3G: return "3G";
            case NETWORK_4G: return "4G";
            case NETWORK_5G: return "5G";
            default: return "unknown";
        }
    }
}
