// Stand-in for the Baidu OCR SDK (its server can't be had here): the token is made on the device,
// and each recognition is answered from the image at once, on the caller's thread.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.aip.util.ImageRecognition;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONObject;

import java.util.UUID;

public class OCR {
    /** The SDK's code for a request made without an access token. */
    public static final int ERROR_NO_TOKEN = 110;
    private static OCR instance;
    private AccessToken accessToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The token lives as long as the process here, cached or not. */
    public void setAutoCacheToken(boolean autoCacheToken) {
    }

    /**
     * The context is ignored and no license or server is used here, while Baidu's SDK fetches the
     * token from its server.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        accessToken = new AccessToken(UUID.randomUUID().toString());
        listener.onResult(accessToken);
    }

    public void release() {
        accessToken = null;
    }

    /** Runs the recognition named by service on the request's image and options. */
    public void recognize(String service, OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        if (accessToken == null) {
            listener.onError(new OCRError(ERROR_NO_TOKEN, "access token is not initialised"));
            return;
        }
        String path = params.getImageFile() == null ? null : params.getImageFile().getPath();
        JSONObject answer = ImageRecognition.recognize(service, path, params.getParams());
        if (answer.has("error_code")) {
            listener.onError(new OCRError(answer.optInt("error_code"), answer.optString("error_msg")));
        } else {
            listener.onResult(new OcrResponseResult(answer.toString()));
        }
    }
}
