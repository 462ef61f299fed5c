/*
 * Tests the "dradador.cn/umeng" channel and ShareManager under Robolectric. It covers sharing to
 * WeChat, QQ and SMS, the share board, login through activity results, the share listener's toast
 * rules, and image sharing through a FileProvider. setUp starts MainActivity and requires "init"
 * to succeed, which every test relies on. Whether a target app exists is controlled with
 * Calls.install. Each share is then checked through the intent it started and the latest toast.
 */
package cn.dradador.recognizer.pay;

import static cn.dradador.recognizer.Calls.args;
import static cn.dradador.recognizer.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.dradador.recognizer.Calls;
import cn.dradador.recognizer.MainActivity;
import cn.dradador.recognizer.utils.ShareManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    private static final String UMENG = "dradador.cn/umeng";
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Calls.start();
        // init must answer success before any share or login call is made.
        assertEquals("success", call(activity, UMENG, "init", null).kind);
    }

    /**
     * The type chooses the target and the title and content are fixed. The channel reply is
     * success even when the share itself fails, because failures are reported by toast.
     */
    private void share(int type, String url) {
        assertEquals("success", call(activity, UMENG, "share",
                args("type", type, "url", url, "title", "标题", "content", "内容")).kind);
    }

    @Test
    public void sharesReachTheirPlatformsApp() {
        // Type 0 with WeChat absent: the call still succeeds, and the failure shows only as a
        // toast.
        share(0, "https://example.com/a");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        Calls.install("com.tencent.mm");
        share(0, "https://example.com/a");
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getPackage());
        // The WeChat text is the content and url joined by a newline; the title is left out.
        assertEquals("内容\nhttps://example.com/a", wechat.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Calls.install("com.tencent.mobileqq");
        // Type 1 with an empty url sends the content alone, with no trailing newline, to QQ's
        // JumpActivity component.
        share(1, "");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
        assertEquals("内容", qq.getStringExtra(Intent.EXTRA_TEXT));

        ResolveInfo messaging = new ResolveInfo();
        messaging.activityInfo = new android.content.pm.ActivityInfo();
        messaging.activityInfo.packageName = "com.android.messaging";
        messaging.activityInfo.name = "com.android.messaging.Compose";
        // An app is registered for SENDTO on smsto: so that the type 2 share has somewhere to go.
        // Its body puts title, content and url on separate lines.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), messaging);
        // The toast count is taken before sharing because the latest toast text would still be the
        // one left by the WeChat share.
        int toasts = ShadowToast.shownToastCount();
        share(2, "https://example.com/a");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("标题\n内容\nhttps://example.com/a", sms.getStringExtra("sms_body"));
        assertEquals("SMS results show no toast", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void theShareBoardsCopyButtonCopiesTitleTextAndUrl() {
        // Type 5 opens a share board dialog instead of starting an app; its last item is the copy
        // action.
        share(5, "https://example.com/a");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        CharSequence[] items = shadowOf(board).getItems();
        assertEquals("复制链接", items[items.length - 1].toString());
        shadowOf(board).clickOnItem(items.length - 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy joins title, content and url the same way the SMS body does.
        assertEquals("标题\n内容\nhttps://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginsFinishInTheActivityResult() {
        // Without QQ installed, qqLogin fails at once with code "error".
        assertEquals("error", call(activity, UMENG, "qqLogin", null).code);

        Calls.install("com.tencent.mm");
        Calls.Reply login = call(activity, UMENG, "wechatLogin", null);
        assertNull(login.kind);
        // A second wechatLogin while the first is still pending is rejected with "logining"; the
        // first reply stays open.
        assertEquals("logining", call(activity, UMENG, "wechatLogin", null).code);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getPackage());
        // The RESULT_OK extras name and uid become the map that answers the pending login reply.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("name", "张三").putExtra("uid", "u1"));
        assertEquals("张三", ((Map<String, String>) login.value).get("name"));
        assertEquals("u1", ((Map<String, String>) login.value).get("uid"));

        Calls.Reply cancelled = call(activity, UMENG, "wechatLogin", null);
        // A canceled result with null data answers the reply with code "login canceled".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("login canceled", cancelled.code);
    }

    @Test
    public void shareListenerToastRules() {
        ShareManager manager = new ShareManager();
        // Set up as the plugin would be: initShare with a permission callback that does nothing,
        // then share, and only then is the listener built from the manager.
        manager.initShare(activity, permission -> kotlin.Unit.INSTANCE);
        manager.share(activity);
        ShareManager.CustomShareListener listener = new ShareManager.CustomShareListener(manager);
        // WEIXIN_FAVORITE gets a success toast text of its own, different from other platforms
        // such as QQ.
        listener.onResult(SHARE_MEDIA.WEIXIN_FAVORITE);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        listener.onResult(SHARE_MEDIA.QQ);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // An EMAIL result and an SMS error add no toast, while a QZONE error and an SMS cancel
        // both toast. For SMS, a cancel is treated differently from an error.
        int toasts = ShadowToast.shownToastCount();
        listener.onResult(SHARE_MEDIA.EMAIL);
        listener.onError(SHARE_MEDIA.SMS, new Exception("x"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        listener.onError(SHARE_MEDIA.QZONE, new Exception("x"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        listener.onCancel(SHARE_MEDIA.SMS);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageSharesAFileUriOfTheFileProvider() throws Exception {
        call(activity, UMENG, "sdkInit", null);
        Calls.install("com.tencent.mm");
        // A small file in the app's files directory; the shared URI must end in its name.
        File image = new File(activity.getFilesDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        Calls.forgetFileProviderRoots();
        ShareManager manager = new ShareManager();
        manager.initShare(activity, permission -> kotlin.Unit.INSTANCE);
        manager.shareImage(activity, image.getPath(), SHARE_MEDIA.WEIXIN);
        // The shared stream is a content URI under the app's FileProvider authority rather than a
        // plain file path, and its path still ends in the file name.
        Uri uri = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("cn.dradador.recognizer.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/scan.jpg"));
    }
}
