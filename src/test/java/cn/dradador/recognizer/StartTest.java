/*
 * Checks how the plugins are wired into the app. Starting the app sets the Application instance,
 * and each of the four channels answers through its plugin. Destroying the activity leaves no
 * handler on any channel. The old registrar path, registerWith, sets the pay and Umeng handlers
 * without MainActivity, and Umeng init there configures the share platforms with the Application's
 * keys.
 */
package cn.dradador.recognizer;

import static cn.dradador.recognizer.Calls.args;
import static cn.dradador.recognizer.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.dradador.recognizer.pay.PayPlugin;
import cn.dradador.recognizer.pay.UmengPlugin;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theStartRegistersEveryChannelAndEachAnswersThroughItsPlugin() {
        // Robolectric creates the application before the test, and its onCreate stores it as the
        // instance.
        assertSame(RuntimeEnvironment.getApplication(), CameraDeteCtorApplication.Companion.getInstance());
        MainActivity activity = Calls.start();

        // Type 999 matches no recognition, so the OCR plugin's own error code shows the call
        // reached it.
        assertEquals("ocrerror", call(activity, "dradador.cn/ocr", "recognizeText", args("type", 999)).code);
        // wechatStartPath answers with a fixed string that comes from the pay plugin.
        assertEquals("https://wx.tenpay.com", call(activity, "dradador.cn/pay", "wechatStartPath", null).value);
        assertEquals("success", call(activity, "dradador.cn/umeng", "init", null).kind);
        // The test device has no documents, so the single pending scanFiles call is answered with
        // an empty list.
        assertEquals(Collections.emptyList(), call(activity, "dradador.cn/scanFiles", "scanFiles", null).value);
        assertEquals("notImplemented", call(activity, "dradador.cn/scanFiles", "other", null).kind);
    }

    @Test
    public void destroyingTheActivityDetachesThePlugins() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor();
        // Destroying the activity detaches the engine's plugins, which clear their channel
        // handlers.
        controller.pause().stop().destroy();
        for (String channel : new String[]{"dradador.cn/ocr", "dradador.cn/pay", "dradador.cn/umeng", "dradador.cn/scanFiles"}) {
            // A false send means nothing handles the channel. The method name does not matter
            // here.
            assertFalse(channel, messenger.send(channel, new MethodCall("any", null), new Calls.Reply()));
        }
    }

    @Test
    public void theOldEmbeddingsRegisterWithSetsEachHandler() {
        // A plain Activity is used, so no plugin exists except those that registerWith adds below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A standalone DartExecutor carries the messages; the registrar hands it to both plugins.
        DartExecutor messenger = new DartExecutor();
        PluginRegistry.Registrar registrar = new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                return this;
            }
        };
        PayPlugin.registerWith(registrar);
        UmengPlugin.registerWith(registrar);

        // The reply is checked without await, so this handler must answer while send is still
        // running.
        Calls.Reply reply = new Calls.Reply();
        assertTrue(messenger.send("dradador.cn/pay", new MethodCall("wechatStartPath", null), reply));
        assertEquals("https://wx.tenpay.com", reply.value);
        // sdkInit configures Umeng and the platforms through the Application
        Calls.Reply sdkInit = new Calls.Reply();
        assertTrue(messenger.send("dradador.cn/umeng", new MethodCall("sdkInit", null), sdkInit));
        assertEquals("success", sdkInit.kind);
        Calls.Reply init = new Calls.Reply();
        // init needs the registrar's activity; its send result is not checked, only the kind of
        // answer.
        messenger.send("dradador.cn/umeng", new MethodCall("init", null), init);
        assertEquals("init shares through the registrar's activity", "success", init.kind);
        // These values are the ones initSdk passes in. QZone reads the QQ app id, so the QQ key
        // configures QZone too.
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.getAppkey());
        assertEquals("YOUR_WX_APP_ID", PlatformConfig.getAppId(SHARE_MEDIA.WEIXIN));
        assertEquals("YOUR_QQ_APP_ID", PlatformConfig.getAppId(SHARE_MEDIA.QZONE));
        // WeChat and QQ get the same file provider authority.
        assertEquals("cn.dradador.recognizer.fileProvider", PlatformConfig.getFileProvider(SHARE_MEDIA.WEIXIN));
        assertEquals("cn.dradador.recognizer.fileProvider", PlatformConfig.getFileProvider(SHARE_MEDIA.QQ));
    }
}
