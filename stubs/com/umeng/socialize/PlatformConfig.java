// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls. It keeps each platform's app id and the file provider that shares local files with it.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class PlatformConfig {
    private static String weixinId;
    private static String qqId;
    private static String wxFileProvider;
    private static String qqFileProvider;

    private PlatformConfig() {
    }

    /**
     * The secret is dropped here, while Umeng keeps it for the platform.
     */
    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }

    /** The configured app id of the platform's app, or null. */
    public static String getAppId(SHARE_MEDIA platform) {
        String app = Platforms.packageOf(platform);
        return Platforms.WEIXIN_PACKAGE.equals(app) ? weixinId : Platforms.QQ_PACKAGE.equals(app) ? qqId : null;
    }

    /** The authority of the file provider configured for the platform's app, or null. */
    public static String getFileProvider(SHARE_MEDIA platform) {
        String app = Platforms.packageOf(platform);
        return Platforms.WEIXIN_PACKAGE.equals(app) ? wxFileProvider : Platforms.QQ_PACKAGE.equals(app) ? qqFileProvider : null;
    }
}
