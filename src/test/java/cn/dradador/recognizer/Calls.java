/*
 * Test helpers that take the Dart side against a started MainActivity. start runs the activity
 * through setup, and call sends a MethodCall and waits on a Reply. Reply records which answer
 * came, its value or error code and message, and the thread that gave it. args builds argument
 * maps, while install and forgetFileProviderRoots prepare device state for a test.
 */
package cn.dradador.recognizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Test helper: plays the Dart side against the app as MainActivity starts it. */
public final class Calls {
    private Calls() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call and lets the main looper run until it is answered or two seconds pass. */
    public static Reply call(MainActivity activity, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // A false send means no handler is set for the channel, so the test fails at once instead
        // of waiting two seconds.
        if (!activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), reply)) {
            throw new AssertionError("no handler on " + channel);
        }
        // When the wait runs out, the Reply comes back with kind still null, and the test's own
        // assertions report it.
        reply.await(2000);
        return reply;
    }

    /**
     * Arguments alternate key and value. args("type", 1) gives {type=1}, and args() gives an empty
     * map. A non-String key throws ClassCastException, and an odd count throws on the last key.
     */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Installs a package on the device, as the platform apps (WeChat, QQ) would be. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package goes into Robolectric's package manager, so AppUtils.isAppInstalled finds
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** FileProvider keeps each authority's folders in a static cache, while each test has its own folders. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field that is read by reflection; clearing it makes the next
        // FileProvider lookup rebuild its roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The fields are public so tests can assert on them directly. kind stays null until the first
     * answer.
     */
    public static final class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;
        public String code;
        public String message;
        public Thread thread;

        /**
         * The main looper runs every 10 ms so that replies posted to the main thread get
         * delivered. The loop stops at the first answer or once millis have passed.
         */
        void await(long millis) {
            long end = System.currentTimeMillis() + millis;
            while (kind == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // One last idle lets work queued alongside the answer run before the caller checks its
            // state.
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        public void success(Object result) {
            // answer runs before value is stored, so a second answer throws before it can
            // overwrite the first one's data.
            answer("success");
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error");
            code = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            answer("notImplemented");
        }

        private void answer(String kind) {
            if (this.kind != null) {
                throw new IllegalStateException("answered twice: " + this.kind + ", then " + kind);
            }
            this.kind = kind;
            // The thread lets tests check where an answer came from, such as the main looper
            // thread for replies from OCR worker threads.
            thread = Thread.currentThread();
        }
    }
}
