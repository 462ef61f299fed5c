// Stand-in for Baidu's recognition server (it can't be had here; recognising would outgrow its
// callers): the answer is computed from the request and the image file, never fixed.
package com.baidu.aip.util;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.CRC32;

public final class ImageRecognition {
    public static final int ERROR_EMPTY_IMAGE = 216200;
    public static final int ERROR_IMAGE_FORMAT = 216201;

    private ImageRecognition() {
    }

    /**
     * Answers a request for service on the image at path: its size and the given options, or
     * error_code and error_msg when the file is missing or no image.
     */
    public static JSONObject recognize(String service, String path, Map<String, ?> options) {
        try {
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                return error(ERROR_EMPTY_IMAGE, "image file not found: " + path);
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return error(ERROR_IMAGE_FORMAT, "image format error: " + path);
            }
            CRC32 crc = new CRC32();
            crc.update(bytes);
            crc.update(service.getBytes());
            JSONObject image = new JSONObject()
                    .put("width", bounds.outWidth)
                    .put("height", bounds.outHeight)
                    .put("bytes", bytes.length);
            // Unlike Baidu's answers, this holds no recognised fields, only the image size and the
            // options passed back.
            JSONObject answer = new JSONObject()
                    .put("log_id", crc.getValue())
                    .put("service", service)
                    .put("image", image);
            if (options != null) {
                for (Map.Entry<String, ?> option : options.entrySet()) {
                    answer.put(option.getKey(), option.getValue());
                }
            }
            return answer;
        } catch (IOException e) {
            return error(ERROR_EMPTY_IMAGE, e.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("error_msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
