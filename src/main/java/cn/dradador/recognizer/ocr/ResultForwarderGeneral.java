/*
 * Answers recognizeText type 111: OcrRecognizer's data string goes to success as it is.
 */
package cn.dradador.recognizer.ocr;

import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.Nullable;

public final class ResultForwarderGeneral implements OcrRecognizer.ResultListener {
        final MethodChannel.Result result;

        ResultForwarderGeneral(MethodChannel.Result result) {
                        this.result = result;
        }

        @Override
        public void onResult(@Nullable String data) {
                        result.success(data);
        }

        /**
         * The int code is turned into its decimal string, so 14 becomes "14", and the message is
         * used as the details as well.
         */
        @Override
        public void onError(int code, @Nullable String message) {
                        result.error(String.valueOf(code), message, message);
        }
}
