/*
 * Bridges Flutter method calls to recognition clients. When attached to an engine it stores the
 * application context, registers itself on the channel, requests an access token and builds the
 * two API clients; on engine detach it unregisters and releases the OCR instance. Most
 * recognizeText types go to a static OcrRecognizer method with a per-type forwarder that relays
 * its callback into the channel Result. Type 133 of recognizeText and three recognizeImage types
 * instead run a blocking client call on a worker thread and post the reply to the main looper. The
 * image client is built again by getClient whenever its field is null.
 */
package cn.dradador.recognizer.ocr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.aip.imageclassify.AipImageClassify;
import com.baidu.aip.ocr.AipOcr;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Flutter plugin on the "dradador.cn/ocr" channel. It serves two methods, recognizeText and
 * recognizeImage, and each picks a recognizer by the integer "type" argument. Every call is
 * answered once with success, error or notImplemented.
 */
public final class OcrPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Companion has only a private constructor, so this field holds the one instance that exists.
     */
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Must match, character for character, the channel name the Dart side opens.
     */
    private static final String CHANNEL_NAME = "dradador.cn/ocr";
    private static final String TAG = "OcrPlugin";
    @Nullable
    private MethodChannel channel;
    /**
     * Application context from the engine binding; setupChannel stores it before any client setup,
     * because the OCR singleton calls pass it in.
     */
    @Nullable
    private Context context;
    /**
     * Set on activity attach or reattach and cleared on detach; the recognition paths pass context
     * rather than this field, so calls are served with no activity attached.
     */
    @Nullable
    private Activity activity;
    /**
     * Filled asynchronously by the access-token callback; stays null until a request succeeds and
     * is left unchanged on error.
     */
    @Nullable
    private String token;
    /**
     * Created in setupChannel; the type 133 branch of recognizeText reads it through getAipOcr on
     * a worker thread.
     */
    @Nullable
    private AipOcr aipOcr;
    /**
     * Created eagerly in setupChannel, and again lazily by getClient whenever it is null.
     */
    @Nullable
    private AipImageClassify aipImageClassify;
    /**
     * Values of the integer type argument for recognizeText. onMethodCall compares them one by one
     * in an if-chain, so if two constants shared a value, the later branch could never be reached.
     */
    private final int REQUEST_CODE_ACCURATE = 103;
    private final int REQUEST_CODE_ACCURATE_BASIC = 104;
    private final int REQUEST_CODE_BANKCARD = 105;
    private final int REQUEST_CODE_BUSINESSCARD = 106;
    private final int REQUEST_CODE_BUSINESS_LICENSE = 107;
    private final int REQUEST_CODE_CUSTOM = 108;
    private final int REQUEST_CODE_DRIVING_LICENSE = 109;
    private final int REQUEST_CODE_FORM = 110;
    private final int REQUEST_CODE_GENERAL = 111;
    private final int REQUEST_CODE_GENERAL_BASIC = 119;
    private final int REQUEST_CODE_GENERAL_ENHANCED = 120;
    private final int REQUEST_CODE_GENERAL_WEBIMAGE = 121;
    private final int REQUEST_CODE_HANDWRITING = 122;
    private final int REQUEST_CODE_ID_CARD_BACK = 123;
    private final int REQUEST_CODE_ID_CARD_FRONT = 124;
    private final int REQUEST_CODE_IMG_ADVANCED_GENERAL = 125;
    private final int REQUEST_CODE_IMG_ANIMAL = 126;
    private final int REQUEST_CODE_IMG_COMBINATION = 127;
    private final int REQUEST_CODE_IMG_PLANT = 128;
    private final int REQUEST_CODE_LICENSE_PLATE = 129;
    private final int REQUEST_CODE_LOTTERY = 130;
    private final int REQUEST_CODE_NUMBERS = 131;
    private final int REQUEST_CODE_PASSPORT = 132;
    private final int REQUEST_CODE_QRCODE = 133;
    /**
     * Used only by recognizeImage; sent to recognizeText, these values fall through to its escaped
     * error message.
     */
    private final int REQUEST_CODE_RECEIPT = 201;
    private final int REQUEST_CODE_VATINVOICE = 202;
    private final int REQUEST_CODE_VEHICLE_LICENSE = 203;
    private final int REQUEST_CODE_VEHICLE_LICENSE_BACK = 204;

    /**
     * Returns the stored classifier, or builds and stores a new one when the field is null, so
     * worker threads get a client even after setAipImageClassify(null).
     */
    private final AipImageClassify getClient() {
        AipImageClassify classifier = aipImageClassify;
        return (classifier == null)? initAipImageClassify() : classifier;
    }

    /**
     * Enables token auto-caching on the OCR singleton, then requests a token. On success the
     * listener stores the token string; on error it only prints the stack trace, so token keeps
     * its previous value.
     */
    private final void initAccessToken() {
        OCR.getInstance(context).setAutoCacheToken(true);
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(@NotNull AccessToken accessToken) {
                setToken(accessToken.getAccessToken());
            }

            @Override
            public void onError(@NotNull OCRError error) {
                error.printStackTrace();
            }
        }, context);
    }

    /**
     * Builds a classifier, stores it in the field first and then calls a(10000) on it. It returns
     * that same instance, so getClient can hand it out directly.
     */
    private final AipImageClassify initAipImageClassify() {
        aipImageClassify = new AipImageClassify(
                "",
                "",
                ""
        );
        aipImageClassify.a(10000);
        return aipImageClassify;
    }

    /**
     * Replaces aipOcr with a new client on each call; setupChannel calls it once per engine
     * attach.
     */
    private final void initAipOcr() {
        aipOcr = new AipOcr(
                "",
                "",
                ""
        );
    }

    /**
     * Clears the handler before dropping the channel so no further calls reach this object, then
     * releases the OCR singleton for the stored context.
     */
    private final void teardownChannel() {
        MethodChannel methodChannel = channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        channel = null;
        OCR.getInstance(context).release();
    }

    /**
     * Only the channel and the OCR instance are torn down; context, clients and token stay set
     * until the next attach overwrites them.
     */
    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        teardownChannel();
    }

    @Nullable
    public final Activity getActivity() {
        return activity;
    }

    @Nullable
    public final AipImageClassify getAipImageClassify() {
        return aipImageClassify;
    }

    @Nullable
    public final AipOcr getAipOcr() {
        return aipOcr;
    }

    @Nullable
    public final MethodChannel getChannel() {
        return channel;
    }

    @Nullable
    public final Context getContext() {
        return context;
    }

    @Nullable
    public final String getToken() {
        return token;
    }

    /**
     * Does not register a handler; only a channel built by setupChannel routes calls to
     * onMethodCall.
     */
    public final void setChannel(@Nullable MethodChannel channel) {
        this.channel = channel;
    }

    /**
     * Replaces the activity reference after a configuration change. Background replies go to the
     * main looper, so they arrive with or without an activity.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NotNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    public final void setContext(@Nullable Context context) {
        this.context = context;
    }

    /**
     * Drops only the activity; the channel stays registered, so Dart calls keep working until the
     * engine detaches.
     */
    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    public final void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    public final void setToken(@Nullable String token) {
        this.token = token;
    }

    public final void setAipOcr(@Nullable AipOcr aipOcr) {
        this.aipOcr = aipOcr;
    }

    public final void setAipImageClassify(@Nullable AipImageClassify aipImageClassify) {
        this.aipImageClassify = aipImageClassify;
    }

    /**
     * Uses the application context rather than an activity, so the channel and clients exist
     * before any activity attaches.
     */
    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        setupChannel(binding.getBinaryMessenger(), binding.getApplicationContext());
    }

    @Override
    public void onAttachedToActivity(@NotNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    /**
     * Context must be stored first because initAccessToken hands it to the OCR singleton. Each
     * attach replaces the channel and both clients with new ones.
     */
    private final void setupChannel(BinaryMessenger messenger, Context context) {
        this.context = context;
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(this);
        initAccessToken();
        initAipImageClassify();
        initAipOcr();
    }

    /**
     * Dispatches through a switch on the method name's hash; equals confirms each case because
     * different strings can share a hash. Any name that is not matched, including a null name,
     * falls through to notImplemented at the end.
     */
    @Override
    @SuppressLint({"HardwareIds"})
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method.hashCode()) {
                case -1839805733:
                    if (method.equals("recognizeText")) {
                        // type is null when Dart omits it; each comparison tests for null first,
                        // so unboxing cannot throw.
                        final Integer type = call.argument("type");
                        // This branch does not check filePath; the value reaches the recognizer as
                        // sent, including null.
                        final String filePath = call.argument("filePath");
                        // Example: type 103 calls recognizeAccurate with "front", while 104 calls
                        // the same method with "back" and a different forwarder.
                        if (type != null && type == REQUEST_CODE_ACCURATE) {
                            OcrRecognizer.recognizeAccurate(context, "front", filePath, new ResultForwarderAccurate(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_ACCURATE_BASIC) {
                            OcrRecognizer.recognizeAccurate(context, "back", filePath, new ResultForwarderAccurateBasic(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_BANKCARD) {
                            OcrRecognizer.recognizeBankcard(context, filePath, new ResultForwarderBankcard(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_CUSTOM) {
                            OcrRecognizer.recognizeCustom(context, filePath, new ResultForwarderCustom(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_BUSINESSCARD) {
                            OcrRecognizer.recognizeBusinesscard(context, filePath, new ResultForwarderBusinesscard(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_BUSINESS_LICENSE) {
                            OcrRecognizer.recognizeBusinessLicense(context, filePath, new ResultForwarderBusinessLicense(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_DRIVING_LICENSE) {
                            OcrRecognizer.recognizeDrivingLicense(context, filePath, new ResultForwarderDrivingLicense(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_FORM) {
                            OcrRecognizer.recognizeForm(context, filePath, new ResultForwarderForm(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_GENERAL) {
                            OcrRecognizer.recognizeGeneral(context, filePath, new ResultForwarderGeneral(result));
                            return;
                        }
                        // Types 119 and 120 share recognizeGeneralBasic and differ only in the
                        // "back"/"front" argument and the forwarder.
                        if (type != null && type == REQUEST_CODE_GENERAL_BASIC) {
                            OcrRecognizer.recognizeGeneralBasic(context, "back", filePath, new ResultForwarderGeneralBasic(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_GENERAL_ENHANCED) {
                            OcrRecognizer.recognizeGeneralBasic(context, "front", filePath, new ResultForwarderGeneralEnhanced(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_GENERAL_WEBIMAGE) {
                            OcrRecognizer.recognizeGeneralWebimage(context, filePath, new ResultForwarderGeneralWebimage(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_HANDWRITING) {
                            OcrRecognizer.recognizeHandwriting(context, filePath, new ResultForwarderHandwriting(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_ID_CARD_BACK) {
                            OcrRecognizer.recognizeIdCardBack(context, filePath, new ResultForwarderIdCardBack(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_ID_CARD_FRONT) {
                            OcrRecognizer.recognizeIdCardFront(context, filePath, new ResultForwarderIdCardFront(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_IMG_ADVANCED_GENERAL) {
                            OcrRecognizer.recognizeImgAdvancedGeneral(context, filePath, new ResultForwarderImgAdvancedGeneral(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_IMG_COMBINATION) {
                            OcrRecognizer.recognizeImgCombination(context, filePath, new ResultForwarderImgCombination(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_LOTTERY) {
                            OcrRecognizer.recognizeLottery(context, filePath, new ResultForwarderLottery(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_NUMBERS) {
                            OcrRecognizer.recognizeNumbers(context, filePath, new ResultForwarderNumbers(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_IMG_ANIMAL) {
                            OcrRecognizer.recognizeImgAnimal(context, filePath, new ResultForwarderImgAnimal(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_LICENSE_PLATE) {
                            OcrRecognizer.recognizeLicensePlate(context, filePath, new ResultForwarderLicensePlate(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_IMG_PLANT) {
                            OcrRecognizer.recognizeImgPlant(context, filePath, new ResultForwarderImgPlant(result));
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_PASSPORT) {
                            OcrRecognizer.recognizePassport(context, filePath, new ResultForwarderPassport(result));
                            return;
                        }
                        // A null type, or any value not matched above, ends here with the escaped
                        // message as both message and details, so only 133 gets past. Example:
                        // 201, an image type, is rejected here.
                        if (type == null || type != REQUEST_CODE_QRCODE) {
                            result.error("ocrerror", "\u672a\u77e5\u8bc6\u522b\u7c7b\u578b", "\u672a\u77e5\u8bc6\u522b\u7c7b\u578b");
                            return;
                        }

                        // The form request blocks, so it runs on a worker thread and answers on the UI thread
                        ThreadsKt.thread(true, false, null, null, -1, () -> {
                            // The field is read when the thread runs, not when the call arrives.
                            AipOcr ocr = getAipOcr();
                            // Passes the file path and 60000L to the client's a method; the
                            // returned JSON is captured for the main-thread post.
                            JSONObject response = ocr.a(filePath, 60000L);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // A response that carries error_code becomes a channel error with
                                // that code; when error_msg is absent, the message falls back to a
                                // fixed text.
                                if (response.has("error_code")) {
                                    result.error(response.optString("error_code", "ocrformerror"),
                                            response.optString("error_msg", "form recognize unknow error"), "");
                                } else {
                                    // Success sends the whole JSON object as one string, which
                                    // Dart must decode itself.
                                    result.success(response.toString());
                                }
                            });
                            // Kotlin's thread block is a function returning Unit, so the lambda
                            // returns Unit.INSTANCE explicitly.
                            return Unit.INSTANCE;
                        });
                        return;
                    }
                    break;
                case -1209345683:
                    if (method.equals("recognizeImage")) {
                        final Integer type = call.argument("type");
                        final String filePath = call.argument("filePath");
                        // Unlike recognizeText, this branch rejects a null or empty path before it
                        // looks at type, so an unknown type sent with no path reports the path
                        // error.
                        if (filePath == null || filePath.length() == 0) {
                            result.error("ocrimgerror", "file path is empty", "file path is empty");
                            return;
                        }

                        // Both optional arguments are read as String and default to "0" and "5"
                        // when absent.
                        String baikeNum = call.argument("baikeNum");
                        if (baikeNum == null) {
                            baikeNum = "0";
                        }
                        String topNum = call.argument("topNum");
                        if (topNum == null) {
                            topNum = "5";
                        }
                        // A new map is made per call, and each branch fills only its own keys: 201
                        // puts baike_num, 202 puts top_num and baike_num, and 203 puts baike_num.
                        final HashMap params = new HashMap();
                        if (type != null && type == REQUEST_CODE_RECEIPT) {
                            params.put("baike_num", baikeNum);
                            // The client call runs off the main thread, and the reply is posted
                            // back because Flutter expects Result methods to be called on the
                            // platform main thread.
                            ThreadsKt.thread(true, false, null, null, -1, () -> {
                                AipImageClassify client = getClient();
                                // Type 201 passes the path and params to the client's a method.
                                JSONObject response = client != null ? client.a(filePath, params) : null;
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (response != null && !response.has("error_code")) {
                                        result.success(response.toString());
                                    } else {
                                        // With a null response, both the code and the message are
                                        // null; otherwise they come from error_code and error_msg.
                                        String errorCode = response != null ? response.optString("error_code") : null;
                                        result.error(errorCode,
                                                response != null ? response.optString("error_msg", "") : null, "");
                                    }
                                });
                                return Unit.INSTANCE;
                            });
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_VATINVOICE) {
                            params.put("top_num", topNum);
                            params.put("baike_num", baikeNum);
                            ThreadsKt.thread(true, false, null, null, -1, () -> {
                                AipImageClassify client = getClient();
                                // Type 202 passes the path and params to the client's b method.
                                JSONObject response = client != null ? client.b(filePath, params) : null;
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (response != null && !response.has("error_code")) {
                                        result.success(response.toString());
                                    } else {
                                        String errorCode = response != null ? response.optString("error_code") : null;
                                        result.error(errorCode,
                                                response != null ? response.optString("error_msg", "") : null, "");
                                    }
                                });
                                return Unit.INSTANCE;
                            });
                            return;
                        }
                        if (type != null && type == REQUEST_CODE_VEHICLE_LICENSE) {
                            params.put("baike_num", baikeNum);
                            ThreadsKt.thread(true, false, null, null, -1, () -> {
                                AipImageClassify client = getClient();
                                // Type 203 passes the path and params to the client's q method.
                                JSONObject response = client != null ? client.q(filePath, params) : null;
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (response != null && !response.has("error_code")) {
                                        result.success(response.toString());
                                    } else {
                                        String errorCode;
                                        // Unlike types 201 and 202, a null response here gets the
                                        // code "ocrerror" instead of null.
                                        if (response == null
                                                || (errorCode = response.optString("error_code")) == null) {
                                            errorCode = "ocrerror";
                                        }
                                        result.error(errorCode,
                                                response != null ? response.optString("error_msg", "") : null, "");
                                    }
                                });
                                return Unit.INSTANCE;
                            });
                            return;
                        }
                        // Type 204 answers notImplemented, not the escaped error message that
                        // other unmatched types receive.
                        if (type != null && type == REQUEST_CODE_VEHICLE_LICENSE_BACK) {
                            result.notImplemented();
                            return;
                        }
                        // Any other type, including null, gets the same escaped message as
                        // recognizeText, but with the code "ocrimgerror".
                        result.error("ocrimgerror", "\u672a\u77e5\u8bc6\u522b\u7c7b\u578b", "\u672a\u77e5\u8bc6\u522b\u7c7b\u578b");
                        return;
                    }
            }
        }
        // Reached for method names other than the two handled ones, including a name whose hash
        // matches a case but whose text differs.
        result.notImplemented();
    }

    /**
     * Empty, so the activity stays set through the configuration change until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Declares no members; the static field in OcrPlugin holds its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
