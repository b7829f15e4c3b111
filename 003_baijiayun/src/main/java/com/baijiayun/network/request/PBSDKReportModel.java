/*
 * Gson-serialised report of the host app, the device and the network, sent with SDK information.
 * Building it with a Context fills the app, network and device fields from package, build and
 * utility lookups. Partner, room, user, session and SDK fields are left for the caller to set
 * before sending. Every field keeps its wire name through @SerializedName, so renaming a Java
 * field does not change the payload.
 */
package com.baijiayun.network.request;

import android.content.Context;
import android.os.Build;

import com.baijiayun.bjyutils.PackageInfoUtils;
import com.baijiayun.livebase.utils.LPDeviceUuidFactory;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.google.gson.annotations.SerializedName;

public class PBSDKReportModel extends LPRequestModel {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("app_build_version")
    public String appBuildVersion;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;

    /**
     * Defaults to 4 for every instance, and the constructor does not change it.
     */
    @SerializedName("app_platform")
    public int appPlatForm = 4;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("room_type")
    public int roomType;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_role")
    public int userRole;
    @SerializedName("user_group")
    public int userGroup;

    //index
    @SerializedName("session_id")
    public String sessionId = "";
    /**
     * Left at 0 unless the caller assigns it.
     */
    @SerializedName("clip_version")
    public int clipVersion;
    @SerializedName("video_id")
    public String videoId = "";

    //network
    @SerializedName("network_type")
    public String networkType;
    @SerializedName("carrier_name")
    public String carrierName;

    //device
    @SerializedName("system_name")
    public String systemName = "Android";
    @SerializedName("system_version")
    public String systemVersion;
    @SerializedName("device_supplier")
    public String deviceSupplier;
    @SerializedName("device_model")
    public String deviceModel;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("screen_resolution")
    public String screenResolution;
    @SerializedName("screen_size")
    public String screenSize;

    //sdk
    @SerializedName("sdk_name")
    public String sdkName;
    @SerializedName("sdk_version")
    public String sdkVersion;
    //ext
    @SerializedName("ext_info")
    public String extInfo;

    /**
     * Only the app, network, device and screen fields are set here; roomType, userRole, userGroup
     * and clipVersion stay 0, and the other unset strings stay null.
     */
    public PBSDKReportModel(Context context) {
        appId = PackageInfoUtils.getPackageName(context);
        appName = PackageInfoUtils.getAppName(context);
        appVersion = PackageInfoUtils.getVersionName(context);
        // The numeric version code is turned into text, so a code of 120 is sent as "120".
        appBuildVersion = String.valueOf(PackageInfoUtils.getVersionCode(context));
        networkType = VideoPlayerUtils.getAPNType(context);
        carrierName = PackageInfoUtils.getCellularOperatorType(context);
        systemVersion = VideoPlayerUtils.getAndroidVersion();
        deviceSupplier = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        // The device identifier comes from a UUID factory and is sent in its string form.
        deviceId = LPDeviceUuidFactory.getInstance().getDeviceUuid(context).toString();
        screenResolution = PackageInfoUtils.getScreenResolution(context);
        screenSize = PackageInfoUtils.getScreenPointSize(context);
    }

}
