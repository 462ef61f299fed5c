// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls. A login starts the platform's app for a result when it is installed and
// finishes in onActivityResult: the returned extras complete it, a cancel cancels it; otherwise
// the listener gets an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The request code of a login started in the platform's app. */
    public static final int REQUEST_AUTH = 10103;
    /** The action code of getPlatformInfo in the listener's callbacks. */
    public static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;
    private SHARE_MEDIA pendingPlatform;
    private UMAuthListener pendingListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String app = Platforms.packageOf(platform);
        if (app == null || !Platforms.isInstalled(activity, app)) {
            listener.onError(platform, ACTION_GET_INFO, new IllegalStateException(platform + " app is not installed"));
            return;
        }
        pendingPlatform = platform;
        pendingListener = listener;
        Intent login = activity.getPackageManager().getLaunchIntentForPackage(app);
        if (login == null) {
            login = new Intent(Intent.ACTION_MAIN).setPackage(app);
        }
        activity.startActivityForResult(login, REQUEST_AUTH);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || pendingListener == null) {
            return;
        }
        UMAuthListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        pendingListener = null;
        pendingPlatform = null;
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode == Activity.RESULT_OK && extras != null) {
            Map<String, String> user = new HashMap<>();
            for (String key : extras.keySet()) {
                user.put(key, String.valueOf(extras.get(key)));
            }
            listener.onComplete(platform, ACTION_GET_INFO, user);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(platform, ACTION_GET_INFO);
        } else {
            listener.onError(platform, ACTION_GET_INFO, new IllegalStateException("login failed: " + resultCode));
        }
    }

    public void release() {
        pendingListener = null;
        pendingPlatform = null;
    }
}
