/*
 * Holds static device and request values readable from anywhere in the app. It caches the app's
 * version code. It reports share events to the analytics agent, mapping the share platform to its
 * social media type.
 */
package com.minenix.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minenix.app.AppCtx;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class DeviceHelper {

    public static String net;
    public static String apn;
    public static String v = "20150626";
    public static int os;
    public static String did;
    public static String osv;
    public static String deviceId;
    public static String mac;
    public static String lId;
    public static String ver;
    public static String brand;
    public static String channelId;
    public static long t;
    public static String s;
    public static String r;
    public static String ua;
    public static double lat;
    public static double lon;
    public static long userId;

    /**
     * 0 means not yet read; a failed lookup leaves it 0, so the next call tries again.
     */
    private static int clientVersionCode = 0;
    /**
     * 获取App客户端versionCode
     * @return android:versionCode
     */
    public static int getVersionCode() {
        if (clientVersionCode == 0) {
            Context context = AppCtx.getInstance().getApplicationContext();
            try {
                clientVersionCode = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).
                        versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return clientVersionCode;
    }

    public static void logShare(Context context, SHARE_MEDIA platform) {
        try {
            // Platforms not matched below are reported as RENREN.
            UMPlatformData.UMedia um = UMPlatformData.UMedia.RENREN;
            switch (platform) {
                case WEIXIN:
                    um = UMPlatformData.UMedia.WEIXIN_FRIENDS;
                    break;
                case WEIXIN_CIRCLE:
                    um = UMPlatformData.UMedia.WEIXIN_CIRCLE;
                    break;
                case SINA:
                    um = UMPlatformData.UMedia.SINA_WEIBO;
                    break;
                case QQ:
                    um = UMPlatformData.UMedia.TENCENT_QQ;
                    break;
                case QZONE:
                    um = UMPlatformData.UMedia.TENCENT_QZONE;
                    break;
            }
            // The user id is sent as its decimal text; any exception from building or sending the
            // event is printed and ignored.
            UMPlatformData umd = new UMPlatformData(um, userId+"");
            MobclickAgent.onSocialEvent(context, umd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
