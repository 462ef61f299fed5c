/*
 * Drives WebViewActivity under Robolectric, opened with a URL and a title in intent extras. The
 * tests check page loading, the JavaScript interface, URL overriding, the file chooser, downloads
 * and back navigation. Helpers open the activity, find its WebView, and call interface methods by
 * reflection on the object registered as "jsInterface". Results are read through Robolectric
 * shadows: started intents, loaded URLs, request headers, the clipboard, toasts and whether the
 * activity is finishing.
 */
package cn.dradador.recognizer.ui.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import cn.dradador.recognizer.Calls;
import cn.dradador.recognizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url) {
        // EXTRA_TEXT carries the page URL and EXTRA_TITLE the toolbar title shown before the page
        // supplies its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(Intent.EXTRA_TEXT, url)
                .putExtra(Intent.EXTRA_TITLE, "借款");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Looks up the method with one String parameter per argument, so a wrong argument count fails
     * with NoSuchMethodException. It idles the main looper after invoking, so that any work the
     * method posts runs before the test asserts.
     */
    private static void js(Activity activity, String method, String... args) throws Exception {
        Object js = shadowOf(webView(activity)).getJavascriptInterface("jsInterface");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = js.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(js, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheUrlWithRefererForPartnerPagesAndFollowsThePageTitle() {
        WebViewActivity activity = open("https://www.partner-site.example/loan");
        ShadowWebView web = shadowOf(webView(activity));
        assertEquals("https://www.partner-site.example/loan", web.getLastLoadedUrl());
        // The partner host gets a Referer header on load; the second page opened below, on another
        // host, gets none.
        assertEquals("https://h5.partner-site.example", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        assertEquals("借款", activity.getSupportActionBar().getTitle());
        web.getWebChromeClient().onReceivedTitle(webView(activity), "页面标题");
        // The looper is advanced 300 ms so that any delayed title update has run before the
        // toolbar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("页面标题", activity.getSupportActionBar().getTitle());

        WebViewActivity other = open("https://example.com/");
        assertFalse(shadowOf(webView(other)).getLastAdditionalHttpHeaders().containsKey("Referer"));
    }

    @Test
    public void theJsInterfaceCopiesOpensWechatAndClosesThePage() throws Exception {
        WebViewActivity activity = open("https://example.com/");
        js(activity, "copyH5", "邀请码 123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js(activity, "openWechatH5");
        // openWechatH5 starts WeChat's launcher component directly.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Of the two names tried, only "loan" makes openPageH5 finish the activity. The
        // two-argument openPageByH5 with "home" finishes it as well.
        js(activity, "openPageH5", "other");
        assertFalse(activity.isFinishing());
        js(activity, "openPageH5", "loan");
        assertTrue(activity.isFinishing());

        WebViewActivity home = open("https://example.com/");
        js(home, "openPageByH5", "home", "{}");
        assertTrue(home.isFinishing());
    }

    @Test
    public void appLinksStartTheirIntentsAndOthersLoadInTheView() {
        WebViewActivity activity = open("https://example.com/");
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Each non-http scheme is overridden and started as an ACTION_VIEW intent carrying the
        // same URL; canGoBack is set again before each one.
        for (String url : new String[]{"tel:10086", "alipays://platformapi/startapp?appId=1", "weixin://wap/pay?prepayid=1"}) {
            shadowOf(view).setCanGoBack(true);
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // Only the WeChat pay URL also steps back in the page, so three overridden links give
        // exactly one goBack.
        assertEquals("weixin://wap/pay goes back once", 1, shadowOf(view).getGoBackInvocations());
        // An http(s) link also returns true, but it is loaded in the same view rather than started
        // as an intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());

        // no app for the link: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves fails, yet the
        // client still returns true and the activity does not finish.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFileChooserAsksForPermissionsThenHandsTheChosenUriToThePage() throws Exception {
        WebViewActivity activity = open("https://example.com/");
        WebView view = webView(activity);
        // One-element arrays let the callback lambda record the last value it received and how
        // many answers it has given.
        Uri[][] chosen = new Uri[1][];
        int[] answers = new int[1];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
        ValueCallback<Uri[]> page = value -> {
            chosen[0] = value;
            answers[0]++;
        };
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, params);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The first chooser request asks for camera and storage permissions before it shows
        // anything.
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Request code 1 with both permissions denied answers the page once, with null.
        activity.onRequestPermissionsResult(1, permissions, denied);
        assertEquals("a denial answers the page", 1, answers[0]);
        assertNull(chosen[0]);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Capture";
        // With a camera app registered and the permissions granted, the next request goes on to
        // start an ACTION_CHOOSER for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // as on a device, the public picture folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Calls.forgetFileProviderRoots();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, params);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first initial intent is the camera capture, and its output target is a content URI
        // of the app's FileProvider.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://cn.dradador.recognizer.fileProvider", output.getScheme() + "://" + output.getAuthority());
        // A canceled chooser answers the page with null, which is its second answer.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("a cancel answers no file", 2, answers[0]);
        assertNull(chosen[0]);

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK with data answers the page with a one-element array holding the picked URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);
    }

    @Test
    public void aDownloadIsEnqueuedAndToasted() {
        WebViewActivity activity = open("https://example.com/");
        // The download listener enqueues one DownloadManager request for the URL and shows the
        // download toast string.
        shadowOf(webView(activity)).getDownloadListener()
                .onDownloadStart("https://example.com/files/report.pdf", "agent", null, "application/pdf", 1024);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://example.com/files/report.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(activity.getString(R.string.webview_download_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndUpGoBackInThePageElseClose() {
        WebViewActivity activity = open("https://example.com/");
        ShadowWebView web = shadowOf(webView(activity));
        web.setCanGoBack(true);
        // Back steps back in the page while canGoBack is true and does not finish the activity.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View up = null;
        // The up button is found as an ImageButton child of the toolbar; if several match, the
        // last one is used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = toolbar.getChildAt(i);
            }
        }
        up.performClick();
        // Up acts like back: it calls goBack while canGoBack is true and finishes the activity
        // once it is false.
        assertEquals(2, web.getGoBackInvocations());
        web.setCanGoBack(false);
        up.performClick();
        assertTrue(activity.isFinishing());

        WebViewActivity second = open("https://example.com/");
        // A newly opened page has no history, so back finishes the activity.
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
