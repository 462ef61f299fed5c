/*
 * Answers recognizeText type 106: success carries the recognizer data unchanged.
 */
package cn.dradador.recognizer.ocr;

import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.Nullable;

public final class ResultForwarderBusinesscard implements OcrRecognizer.ResultListener {
        final MethodChannel.Result result;

        ResultForwarderBusinesscard(MethodChannel.Result result) {
                        this.result = result;
        }

        @Override
        public void onResult(@Nullable String data) {
                        result.success(data);
        }

        /**
         * Unlike the other forwarders, it drops the numeric code and always sends "recognize text
         * error" as the code, so Dart cannot tell failures apart by code.
         */
        @Override
        public void onError(int code, @Nullable String message) {
                        result.error("recognize text error", message, message);
        }
}
