// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls. An image from a resource or a local file.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public final int resId;
    public final File file;
    public UMImage thumb;
    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.resId = 0;
        this.file = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public enum CompressStyle {
        SCALE, QUALITY
    }
}
