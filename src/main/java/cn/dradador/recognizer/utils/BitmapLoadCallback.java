/*
 * Callback pair reporting either a loaded non-null Bitmap or the exception that stopped loading.
 */
package cn.dradador.recognizer.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * 图片加载结果回调接口
 */
public interface BitmapLoadCallback {
    void onBitmapLoaded(@NonNull Bitmap bitmap);
    void onLoadFailed(@NonNull Exception e);
}
