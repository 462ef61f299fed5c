// Part of the stand-in for the Umeng share and login service: which app serves a platform.
package com.umeng.socialize;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

final class Platforms {
    static final String WEIXIN_PACKAGE = "com.tencent.mm";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Platforms() {
    }

    /** The package of the app that shares to or signs in with the platform; null when none here. */
    static String packageOf(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE
                || platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
            return WEIXIN_PACKAGE;
        }
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
            return QQ_PACKAGE;
        }
        return null;
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
