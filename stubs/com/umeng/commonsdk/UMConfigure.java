// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls. It keeps the app key it is given.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appkey;

    private UMConfigure() {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appkey = appkey;
    }

    /** Nothing is logged or sent here. */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }

    public static String getAppkey() {
        return appkey;
    }
}
