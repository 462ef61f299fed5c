/*
 * Exercises the "dradador.cn/pay" channel of a started MainActivity under Robolectric, with one
 * test per payment route: Alipay, WeChat, WeChat applet, Shengfutong and QQ. Each test calls a
 * channel method through Calls.call and reads the Reply it gets back. For routes that finish
 * later, the test keeps the Reply, runs the SDK's callback activity, and then checks that same
 * Reply's value. Answers are maps with code 4001 on success, or 4002 with an optional message;
 * missing arguments come back as string error codes instead. SDK test hooks such as
 * PayTask.setNextResultForTest and OpenApiFactory.setNextPaidForTest are set before the call they
 * are meant to steer.
 */
package cn.dradador.recognizer.pay;

import static cn.dradador.recognizer.Calls.args;
import static cn.dradador.recognizer.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import cn.dradador.recognizer.Calls;
import cn.dradador.recognizer.MainActivity;
import cn.dradador.recognizer.data.event.EventBusEvent;
import cn.dradador.recognizer.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.j.f_2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    private static final String PAY = "dradador.cn/pay";
    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test gets a newly started activity, so no pending reply from one test can be
        // answered in another.
        activity = Calls.start();
    }

    /**
     * Scripts the next Alipay result only when status is non-null, so ali(null, null) makes the
     * call with nothing scripted. It then calls "ali" with a fixed order string and returns the
     * reply's value.
     */
    private Object ali(String status, String memo) {
        if (status != null) {
            Map<String, String> answer = new HashMap<>();
            answer.put("resultStatus", status);
            answer.put("memo", memo);
            answer.put("result", "");
            // Set before the call below, because the hook supplies the result of the next PayTask
            // run.
            PayTask.setNextResultForTest(answer);
        }
        return call(activity, PAY, "ali", args("aliOrderString", "app_id=1&biz_content=x")).value;
    }

    /**
     * Builds the expected answer map. "code" is always present and "data" only when non-null, so
     * answer(4001, null) has exactly one key and equality fails if the plugin adds any data.
     */
    private static Map<String, Object> answer(int code, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    @Test
    public void aliPayAnswersByStatusAndMemo() {
        // The mapping being traced: nothing scripted gives 4002 with a message; status 9000 with
        // an empty memo gives 4001 alone; 9000 with a non-empty memo still gives 4002, so the memo
        // outranks the status; 4000 and 8000 each give 4002 with their own message.
        assertEquals(answer(4002, "支付未完成"), ali(null, null));
        assertEquals(answer(4001, null), ali("9000", ""));
        assertEquals(answer(4002, "支付已取消"), ali("9000", "用户操作已经取消"));
        assertEquals(answer(4002, "系统繁忙，请稍后再试"), ali("4000", ""));
        assertEquals(answer(4002, "支付失败"), ali("8000", ""));
        // Without aliOrderString the call is rejected with an error code rather than answered with
        // a code map.
        assertEquals("ORDER_STRING_EMPTY", call(activity, PAY, "ali", args()).code);
    }

    /**
     * Builds the intent that reaches WXPayEntryActivity: the response is serialized into extras,
     * alongside the message content, SDK version, sending package and a checksum. The checksum is
     * computed from the same content, version and package that go into the extras, so these three
     * values must stay in step.
     */
    private static Intent fromWechat(BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x28000000;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    @Test
    public void wechatPayIsAnsweredWhenWechatDeliversItsResult() throws Exception {
        Map<String, Object> order = args("appId", "YOUR_WX_APP_ID", "partnerId", "p", "prepayId", "wx1",
                "noncestr", "n", "timestamp", "1700000000", "wxPackage", "Sign=WXPay", "sign", "s");
        // Right after the call, kind is null because the plugin has not answered yet; the answer
        // arrives only with WeChat's result.
        Calls.Reply paid = call(activity, PAY, "wechat", order);
        assertNull(paid.kind);
        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // Running the entry activity with an ERR_OK response makes it finish itself. The reply
        // from the earlier call then holds 4001.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat(ok)).setup().get().isFinishing());
        assertEquals(answer(4001, null), paid.value);

        // The same order is sent again, and this time an ERR_USER_CANCEL response answers the new
        // reply with 4002 and a message.
        Calls.Reply cancelled = call(activity, PAY, "wechat", order);
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat(cancel)).setup();
        assertEquals(answer(4002, "支付已取消"), cancelled.value);
    }

    @Test
    public void aDestroyedScreensPluginTakesNoMorePayEvents() {
        // Uses its own controller, separate from the activity made in setUp, so this screen can be
        // destroyed partway through the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Calls.Reply stale = call(controller.get(), PAY, "wechat", args("appId", "YOUR_WX_APP_ID", "prepayId", "wx1"));
        // The screen is destroyed before the event is posted, so the stale reply must stay
        // unanswered; the plugin's bus subscription has to end along with the screen.
        controller.pause().stop().destroy();
        EventBus.getDefault().post(new EventBusEvent(4001, true));
        assertNull(stale.kind);
    }

    @Test
    public void wechatAppletAndStartPath() throws Exception {
        // With no WeChat package installed, the applet call fails with an error code and also
        // shows a toast.
        assertEquals("WECHAT_NOT_INSTALLED", call(activity, PAY, "wechatApplet", args("reqUserName", "gh_1")).code);
        assertEquals("微信未安装!", ShadowToast.getTextOfLatestToast());

        // WeChat as the device has it, signed with the certificate the SDK checks
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // Reflection reaches the SDK's private constant, whose value becomes the only signature of
        // the fake WeChat package installed below.
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // With WeChat present, the empty reqUserName is the check that fails next, giving a
        // different code and toast.
        assertEquals("WECHAT_APPLET_NAME_EMPTY", call(activity, PAY, "wechatApplet", args("reqUserName", "")).code);
        assertEquals("微信小程序名称为空，请联系客服!", ShadowToast.getTextOfLatestToast());

        // wechatStartPath takes no arguments and answers with a fixed string.
        assertEquals("https://wx.tenpay.com", call(activity, PAY, "wechatStartPath", null).value);
    }

    @Test
    public void shengfutong() {
        // With no hook set, the call answers 4002 with no data. The hook set before the second
        // call makes that call answer 4001.
        assertEquals(answer(4002, null), call(activity, PAY, "aliShengfutong", args("prepay", "{\"id\":1}")).value);
        f_2.setNextPaidForTest();
        assertEquals(answer(4001, null), call(activity, PAY, "aliShengfutong", args("prepay", "{\"id\":1}")).value);
        // Both Shengfutong variants reject a missing prepay argument with the same code that
        // Alipay uses.
        assertEquals("ORDER_STRING_EMPTY", call(activity, PAY, "aliShengfutong", args()).code);
        assertEquals("ORDER_STRING_EMPTY", call(activity, PAY, "wechatShengfutong", args()).code);
    }

    @Test
    public void qqPay() {
        Map<String, Object> order = args("tokenId", "t1", "bargainorId", "b1", "sig", "s", "sigType", "HMAC-SHA1");
        // The checks come in order: an empty tokenId first, then QQ not installed, then QQ
        // installed but unable to pay.
        assertEquals("QQ_TOKEN_ID_EMPTY", call(activity, PAY, "qq", args("tokenId", "")).code);
        assertEquals("QQ_NOT_INSTALLED", call(activity, PAY, "qq", order).code);
        Calls.install("com.tencent.mobileqq");
        assertEquals("QQ_NOT_SUPPORT_PAY", call(activity, PAY, "qq", order).code);

        // Once an activity in QQ's package resolves the wallet view intent, the call gets past the
        // support check and starts an activity.
        ResolveInfo wallet = new ResolveInfo();
        wallet.activityInfo = new android.content.pm.ActivityInfo();
        wallet.activityInfo.packageName = "com.tencent.mobileqq";
        wallet.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://wallet/open")).setPackage("com.tencent.mobileqq"), wallet);
        Calls.Reply unpaid = call(activity, PAY, "qq", order);
        // The started intent carries the callback URI, whose scheme is checked below. Replaying it
        // into QQPayCallbackActivity answers the pending reply.
        Intent callback = shadowOf(activity).getNextStartedActivity();
        assertEquals("qwalletYOUR_QQ_APP_ID", callback.getData().getScheme());
        Robolectric.buildActivity(QQPayCallbackActivity.class, callback).setup();
        // With no paid hook, the callback counts as unpaid and answers 4002 with a message.
        assertEquals(answer(4002, "支付未完成"), unpaid.value);

        // The hook is set before the call, so replaying this call's callback turns its reply into
        // 4001.
        OpenApiFactory.setNextPaidForTest();
        Calls.Reply paid = call(activity, PAY, "qq", order);
        Robolectric.buildActivity(QQPayCallbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(answer(4001, null), paid.value);
    }
}
