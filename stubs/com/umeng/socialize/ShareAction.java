// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls. A share goes to the platform's app when it is installed (SMS to the messaging
// app), carrying the text, web page or image; a local image goes through the file provider that
// PlatformConfig names. open() shows the board as a list dialog.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;
    private final List<SnsPlatform> board = new ArrayList<>();
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        board.clear();
        for (SHARE_MEDIA media : platforms) {
            board.add(new SnsPlatform(media.name(), media.name(), media));
        }
        return this;
    }

    /**
     * This stub ignores icon and grayIcon and gives the button no platform, unlike Umeng's board,
     * which shows the named icons.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(showWord, keyword, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /** Shows the display list and the added buttons; a click goes to the board callback. */
    public void open(ShareBoardConfig config) {
        final List<SnsPlatform> entries = new ArrayList<>(board);
        entries.addAll(buttons);
        String[] words = new String[entries.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = entries.get(i).mShowWord;
        }
        // Only the config's title is used here; the other board settings in Umeng's
        // ShareBoardConfig have no effect in this stub.
        new AlertDialog.Builder(activity)
                .setTitle(config.getTitleText())
                .setItems(words, (dialog, which) -> {
                    if (boardListener != null) {
                        boardListener.onclick(entries.get(which), entries.get(which).mPlatform);
                    }
                })
                .show();
    }

    /**
     * Umeng reports the result once the target app answers, but this stub calls onResult as soon
     * as the intent starts, so success means only that an app was opened.
     */
    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        try {
            Intent intent = shareIntent();
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private Intent shareIntent() {
        String body = text;
        if (web != null) {
            body = (web.description == null || web.description.isEmpty() ? "" : web.description + "\n") + web.url;
        }
        if (platform == SHARE_MEDIA.SMS) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body);
            if (sms.resolveActivity(activity.getPackageManager()) == null) {
                throw new IllegalStateException("no messaging app");
            }
            return sms;
        }
        String app = Platforms.packageOf(platform);
        if (app == null || !Platforms.isInstalled(activity, app)) {
            throw new IllegalStateException(platform + " app is not installed");
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(app);
        if (image != null && image.file != null) {
            String authority = PlatformConfig.getFileProvider(platform);
            Uri uri = authority == null ? Uri.fromFile(image.file)
                    : FileProvider.getUriForFile(activity, authority, image.file);
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, body);
            if (web != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
            }
        }
        return intent;
    }
}
