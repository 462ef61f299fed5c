/*
 * Reports whether a package is installed by asking PackageManager for its info.
 * NameNotFoundException means it is not installed, and a null context also answers false.
 */
package cn.dradador.recognizer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 判断应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // Flag 0 asks for the basic package info only; only the absence of a throw matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
