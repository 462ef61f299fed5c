/*
 * Runs one kind of recognition through the OCR SDK on an image file. Each public method chooses a
 * service name and, for three of them, a side. They all go through recognize, which builds the
 * request parameters and adapts the SDK's callback to ResultListener. The listener is called on
 * whatever thread the SDK answers on, because this class never switches threads.
 */
package cn.dradador.recognizer.ocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;

/**
 * Asks the OCR SDK for one kind of recognition on an image file and hands the SDK's JSON text, or
 * its error code and message, to a ResultListener.
 */
public final class OcrRecognizer {

    /**
     * Exactly one of the two methods is called for each request: onResult with the SDK's JSON
     * text, or onError with its code and message.
     */
    public interface ResultListener {
        void onResult(String data);

        void onError(int code, String message);
    }

    private OcrRecognizer() {
    }

    /**
     * The caller picks the side here, and null sends no side at all. For idcard, the two methods
     * below fix the side to "back" or "front".
     */
    public static void recognizeAccurate(Context context, String side, String filePath, ResultListener listener) {
        recognize(context, "accurate", side, filePath, listener);
    }

    /**
     * Works the same way as recognizeAccurate, but asks for the "general_basic" service.
     */
    public static void recognizeGeneralBasic(Context context, String side, String filePath, ResultListener listener) {
        recognize(context, "general_basic", side, filePath, listener);
    }

    /**
     * Every method from here down, except the two idcard methods, sends no side parameter.
     */
    public static void recognizeBankcard(Context context, String filePath, ResultListener listener) {
        recognize(context, "bankcard", null, filePath, listener);
    }

    public static void recognizeCustom(Context context, String filePath, ResultListener listener) {
        recognize(context, "custom", null, filePath, listener);
    }

    public static void recognizeBusinesscard(Context context, String filePath, ResultListener listener) {
        recognize(context, "business_card", null, filePath, listener);
    }

    public static void recognizeBusinessLicense(Context context, String filePath, ResultListener listener) {
        recognize(context, "business_license", null, filePath, listener);
    }

    public static void recognizeDrivingLicense(Context context, String filePath, ResultListener listener) {
        recognize(context, "driving_license", null, filePath, listener);
    }

    public static void recognizeForm(Context context, String filePath, ResultListener listener) {
        recognize(context, "form", null, filePath, listener);
    }

    public static void recognizeGeneral(Context context, String filePath, ResultListener listener) {
        recognize(context, "general", null, filePath, listener);
    }

    public static void recognizeGeneralWebimage(Context context, String filePath, ResultListener listener) {
        recognize(context, "webimage", null, filePath, listener);
    }

    public static void recognizeHandwriting(Context context, String filePath, ResultListener listener) {
        recognize(context, "handwriting", null, filePath, listener);
    }

    public static void recognizeIdCardBack(Context context, String filePath, ResultListener listener) {
        recognize(context, "idcard", "back", filePath, listener);
    }

    public static void recognizeIdCardFront(Context context, String filePath, ResultListener listener) {
        recognize(context, "idcard", "front", filePath, listener);
    }

    public static void recognizeImgAdvancedGeneral(Context context, String filePath, ResultListener listener) {
        recognize(context, "advanced_general", null, filePath, listener);
    }

    public static void recognizeImgCombination(Context context, String filePath, ResultListener listener) {
        recognize(context, "combination", null, filePath, listener);
    }

    public static void recognizeLottery(Context context, String filePath, ResultListener listener) {
        recognize(context, "lottery", null, filePath, listener);
    }

    public static void recognizeNumbers(Context context, String filePath, ResultListener listener) {
        recognize(context, "numbers", null, filePath, listener);
    }

    public static void recognizeImgAnimal(Context context, String filePath, ResultListener listener) {
        recognize(context, "animal", null, filePath, listener);
    }

    public static void recognizeLicensePlate(Context context, String filePath, ResultListener listener) {
        recognize(context, "license_plate", null, filePath, listener);
    }

    public static void recognizeImgPlant(Context context, String filePath, ResultListener listener) {
        recognize(context, "plant", null, filePath, listener);
    }

    public static void recognizePassport(Context context, String filePath, ResultListener listener) {
        recognize(context, "passport", null, filePath, listener);
    }

    /**
     * Each request gets its own parameter object, so no side or file can carry over from an
     * earlier request.
     */
    private static void recognize(Context context, String service, String side, String filePath,
                                  final ResultListener listener) {
        OcrRequestParams params = new OcrRequestParams();
        // A null path becomes a null image file rather than a NullPointerException from new File;
        // the SDK then decides how to answer.
        params.setImageFile(filePath == null ? null : new File(filePath));
        // Only accurate, general_basic and idcard ever pass a side. For every other service the
        // "side" key is left out of the request.
        if (side != null) {
            params.putParam("side", side);
        }
        // Every request goes through the instance that OCR.getInstance returns for this context,
        // not through a new client.
        OCR.getInstance(context).recognize(service, params, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                // The JSON is passed on as unparsed text; parsing is left to whoever receives it.
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // The SDK's integer code and message are passed on unchanged.
                listener.onError(error.getErrorCode(), error.getMessage());
            }
        });
    }
}
