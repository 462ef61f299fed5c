// The example: plays the Dart side of the app and no more. Under Robolectric it starts the app
// (Application + MainActivity), sends each call of the JSON file named by -Dcalls to its channel and
// prints every reply, with any toast or activity that the call caused.
//   mvn -q -B test -Pexample -Dcalls=example/calls.json

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.dradador.recognizer.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs as a JUnit test so Robolectric can supply the Android framework that the app and its
 * plugins need.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {

    @Test
    public void run() throws Exception {
        // The calls file comes only from this system property. Without it the run fails before the
        // app starts.
        String file = System.getProperty("calls");
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("name the calls file: -Dcalls=example/calls.json");
        }
        // The file must hold a JSON array of objects. getString throws when "channel" or "method"
        // is absent, while "arguments" may be left out.
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // setup() takes the activity through create, start and resume, so the plugins are already
        // on the engine when the first call goes out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String channel = call.getString("channel");
            String method = call.getString("method");
            Object arguments = toCodecValue(call.opt("arguments"));
            System.out.println("> " + channel + " " + method + " " + arguments);
            // Counted before the send so that only toasts raised by this call are printed.
            int toasts = ShadowToast.shownToastCount();
            // A one-element array lets the anonymous Result store its reply. It stays null until
            // some handler answers.
            final String[] reply = new String[1];
            boolean handled = messenger.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply[0] = "success: " + result;
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply[0] = "error: " + code + " / " + message;
                }

                @Override
                public void notImplemented() {
                    reply[0] = "notImplemented";
                }
            });
            // let the OCR threads, the Alipay handler, the scan task and EventBus answer
            long end = System.currentTimeMillis() + 3000;
            // Waits at most 3000 ms. Each pass idles the main looper so that replies posted to it
            // can run.
            while (handled && reply[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A last idle lets work posted by the reply, such as a toast or an activity start, run
            // before printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  " + (!handled ? "no handler on this channel" : reply[0] == null ? "no reply" : reply[0]));
            // Only the latest toast is printed, even when the call raised several.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Drains every started activity so that none shows up under the next call.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + started);
            }
        }
        System.out.flush();
    }

    /** JSON values as Flutter's codec delivers them: HashMap, ArrayList, Integer, String, Boolean. */
    private static Object toCodecValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            // HashMap does not keep the JSON key order.
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toCodecValue(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toCodecValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, and every other scalar passes through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
