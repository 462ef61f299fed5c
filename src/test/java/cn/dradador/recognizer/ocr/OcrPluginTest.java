/*
 * Tests the OCR channel end to end against a started MainActivity. setUp writes a 30 by 20 PNG
 * into the cache folder, and the SDK's JSON answers are expected to echo the service, the side,
 * the image size and the options sent. recognizeText takes type codes 103 to 133, and
 * recognizeImage takes 201 to 203. Missing files, unknown types and empty paths are expected to
 * give specific error codes.
 */
package cn.dradador.recognizer.ocr;

import static cn.dradador.recognizer.Calls.args;
import static cn.dradador.recognizer.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Looper;

import cn.dradador.recognizer.Calls;
import cn.dradador.recognizer.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OcrPluginTest {
    private static final String OCR = "dradador.cn/ocr";
    private MainActivity activity;
    private String image;

    @Before
    public void setUp() throws Exception {
        activity = Calls.start();
        File file = new File(activity.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Full quality changes nothing for a PNG; what matters is the size, which later
            // assertions read back as width 30 and height 20.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getPath();
    }

    /**
     * The assertion message carries the error code and message, so a failed call shows why. On
     * success the value is expected to be JSON text.
     */
    private JSONObject text(int type, String path) throws Exception {
        Calls.Reply reply = call(activity, OCR, "recognizeText", args("type", type, "filePath", path));
        assertEquals(reply.code + " " + reply.message, "success", reply.kind);
        return new JSONObject((String) reply.value);
    }

    @Test
    public void recognizeTextAnswersTheSdksJsonForTheImage() throws Exception {
        // Type 111 runs the general service; the 30 and 20 read back are the bitmap's size from
        // setUp.
        JSONObject answer = text(111, image);
        assertEquals("general", answer.getString("service"));
        assertEquals(30, answer.getJSONObject("image").getInt("width"));
        assertEquals(20, answer.getJSONObject("image").getInt("height"));
    }

    @Test
    public void eachTypeRunsItsOwnRecognition() throws Exception {
        // Each type code maps to its service, plus its side where one is sent. The sides are
        // paired in opposite orders: 103 and 104 give accurate front then back, while 119 and 120
        // give general_basic back then front.
        Map<Integer, String> expected = new HashMap<>();
        expected.put(103, "accurate front");
        expected.put(104, "accurate back");
        expected.put(105, "bankcard");
        expected.put(106, "business_card");
        expected.put(107, "business_license");
        expected.put(108, "custom");
        expected.put(109, "driving_license");
        expected.put(110, "form");
        expected.put(119, "general_basic back");
        expected.put(120, "general_basic front");
        expected.put(121, "webimage");
        expected.put(122, "handwriting");
        expected.put(123, "idcard back");
        expected.put(124, "idcard front");
        expected.put(125, "advanced_general");
        expected.put(126, "animal");
        expected.put(127, "combination");
        expected.put(128, "plant");
        expected.put(129, "license_plate");
        expected.put(130, "lottery");
        expected.put(131, "numbers");
        expected.put(132, "passport");
        for (Map.Entry<Integer, String> entry : expected.entrySet()) {
            JSONObject answer = text(entry.getKey(), image);
            // optString returns "" when no side was sent, so type 105 is expected as plain
            // "bankcard" with no trailing space.
            String side = answer.optString("side");
            assertEquals("type " + entry.getKey(), entry.getValue(),
                    answer.getString("service") + (side.isEmpty() ? "" : " " + side));
        }
    }

    @Test
    public void recognizeTextErrors() {
        // A missing file gets the SDK's numeric error, passed on as the error code string.
        Calls.Reply missing = call(activity, OCR, "recognizeText", args("type", 124, "filePath", image + ".gone"));
        assertEquals("216200", missing.code);
        // ResultForwarderBusinesscard discards the SDK's code
        assertEquals("recognize text error", call(activity, OCR, "recognizeText", args("type", 106, "filePath", "")).code);
        // Type 200 is not a text type and no type at all is missing one; both get the plugin's own
        // error code.
        assertEquals("ocrerror", call(activity, OCR, "recognizeText", args("type", 200, "filePath", image)).code);
        assertEquals("ocrerror", call(activity, OCR, "recognizeText", args("filePath", image)).code);
        // An unknown method gets notImplemented rather than an error.
        assertEquals("notImplemented", call(activity, OCR, "recognize", args()).kind);
    }

    @Test
    public void formRecognitionRunsOnAWorkerAndAnswersOnTheUiThread() throws Exception {
        // Type 133 runs form recognition on a worker thread, yet the answer is expected on the
        // main looper thread, which Reply.thread records.
        Calls.Reply reply = call(activity, OCR, "recognizeText", args("type", 133, "filePath", image));
        assertEquals("success", reply.kind);
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        assertEquals("form", new JSONObject((String) reply.value).getString("service"));

        // Errors from the worker path come back with the SDK's code too.
        Calls.Reply missing = call(activity, OCR, "recognizeText", args("type", 133, "filePath", image + ".gone"));
        assertEquals("216200", missing.code);
    }

    @Test
    public void recognizeImageSendsItsOptions() throws Exception {
        // The receipt type sends baike_num "0" when none is given, and sends no top_num.
        JSONObject receipt = new JSONObject((String) call(activity, OCR, "recognizeImage", args("type", 201, "filePath", image)).value);
        assertEquals("receipt", receipt.getString("service"));
        assertEquals("0", receipt.getString("baike_num"));
        assertFalse(receipt.has("top_num"));

        // The invoice type passes on the given baikeNum of "2" and adds a top_num of "5".
        JSONObject invoice = new JSONObject((String) call(activity, OCR, "recognizeImage",
                args("type", 202, "filePath", image, "baikeNum", "2")).value);
        assertEquals("vat_invoice", invoice.getString("service"));
        assertEquals("2", invoice.getString("baike_num"));
        assertEquals("5", invoice.getString("top_num"));

        // The vehicle type sends no top_num, even though topNum "3" was given.
        JSONObject vehicle = new JSONObject((String) call(activity, OCR, "recognizeImage",
                args("type", 203, "filePath", image, "topNum", "3")).value);
        assertEquals("vehicle_license", vehicle.getString("service"));
        assertFalse(vehicle.has("top_num"));

        assertEquals("216200", call(activity, OCR, "recognizeImage", args("type", 201, "filePath", image + ".gone")).code);
    }

    @Test
    public void recognizeImageRefusals() {
        // 204 matches no image type, so the answer is notImplemented rather than an error.
        assertEquals("notImplemented", call(activity, OCR, "recognizeImage", args("type", 204, "filePath", image)).kind);
        // An empty path, a missing path and the text-only type 133 are each refused with
        // ocrimgerror before any recognition starts.
        assertEquals("ocrimgerror", call(activity, OCR, "recognizeImage", args("type", 201, "filePath", "")).code);
        assertEquals("ocrimgerror", call(activity, OCR, "recognizeImage", args("type", 201)).code);
        assertEquals("ocrimgerror", call(activity, OCR, "recognizeImage", args("type", 133, "filePath", image)).code);
    }

    @Test
    public void workerRepliesArriveWithNoActivityAttached() {
        // Only the activity is detached. The engine keeps its channels, so calls still arrive, and
        // worker replies must not depend on an activity.
        activity.getFlutterEngine().getPlugins().detachFromActivity();
        assertEquals("success", call(activity, OCR, "recognizeText", args("type", 133, "filePath", image)).kind);
        for (int type : new int[]{201, 202, 203}) {
            assertEquals("type " + type, "success", call(activity, OCR, "recognizeImage", args("type", type, "filePath", image)).kind);
        }
    }

    @Test
    public void detachingReleasesTheOcrSdk() {
        // A second MainActivity is built and destroyed here. Its detach releases the OCR SDK that
        // every activity shares.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        Calls.Reply reply = new Calls.Reply();
        // The call goes straight to OcrRecognizer with the first activity's context. The SDK
        // answers with its no-token error, and the forwarder is expected to place it in reply.code
        // without any await.
        OcrRecognizer.recognizeGeneral(activity, image, new ResultForwarderGeneral(reply));
        assertEquals(String.valueOf(com.baidu.ocr.sdk.OCR.ERROR_NO_TOKEN), reply.code);
    }
}
