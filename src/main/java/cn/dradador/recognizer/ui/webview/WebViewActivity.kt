/*
 * Hosts one web page in a WebView and bridges it to native features: phone and payment links,
 * copying to the clipboard, closing the screen, choosing or taking a photo for upload, and file
 * downloads. The page URL and title come from the launching intent, and onCreate configures the
 * WebView before loading it. Page JavaScript calls methods on the object registered as
 * "jsInterface"; each call posts a message to uiHandler, so the work then runs on the thread that
 * created the handler. The page client's callbacks and the chrome client's title callback also
 * post title and loading-state messages to the same handler. A photo request is stored as a
 * pending callback until the chooser, and possibly a permission prompt, return a result.
 */
package cn.dradador.recognizer.ui.webview

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cn.dradador.recognizer.R

import java.io.File
import java.util.ArrayList
import java.util.HashMap

class WebViewActivity : AppCompatActivity() {

    /**
     * Message codes sent to uiHandler. Most of them are carried only in the message's what field,
     * but MSG_TITLE_DELAY is different: it is never sent as a code and serves as a delay in
     * milliseconds.
     */
    companion object {
        val MSG_HIDE_LOADING = 0 //取消loading的弹框
        val MSG_SHOW_ERROR = 1 //显示错误的弹框
        val MSG_SET_TITLE = 3 //刷新标题的消息
        val MSG_COPY_H5 = 4 // 复制H5消息
        val MSG_OPEN_WECHAT = 5 // 唤起微信
        val MSG_OPEN_PAGE = 6 // 唤起原生页面
        val MSG_NAV_HOME = 7
        val MSG_SHOW_LOADING = 8
        val MSG_GET_USER_DATA = 9
        val MSG_RESERVED_10 = 10
        val MSG_CLOSE_PAGE = 11
        val MSG_RESERVED_12 = 12
        val MSG_LOAD_URL = 13
        val MSG_SHOW_BAR = 14 // 显示标题栏
        val MSG_GET_USER_INFO = 15 //获取用户信息的方法
        val MSG_SHARE_URL = 20 //分享标题栏
        val MSG_RESERVED_21 = 21
        val MSG_RESERVED_22 = 22
        /**
         * Used by onReceivedTitle as a 250 ms debounce. A title that arrives within that time
         * replaces the pending one, so only the last title reaches the toolbar.
         */
        val MSG_TITLE_DELAY = 250 //标题刷新消息延迅
        val MSG_TRANS_DATA_H5 = 23 // h5传递数据给原生页面的消息
        val MSG_TRANS_DATA_NATIVE = 24 // 原生页面传递数据给h5的消息

        /**
         * Boolean intent extras that onCreate reads; each one defaults to false when the extra is
         * absent.
         */
        val KEY_NOT_SWIPE_REFRESH: String = "not_swipe_refresh"
        val KEY_HIDE_TITLE_BAR: String = "hide_title_bar"
        val KEY_NO_TITLE_BAR: String = "no_title_bar"  // 是否隐藏标题栏


        /**
         * Has the same value as REQUEST_PERMISSIONS. The two do not clash, because one is checked
         * in onActivityResult and the other in onRequestPermissionsResult.
         */
        private const val REQUEST_FILE_CHOOSER = 1


        /**
         * 根据Uri获取图片文件的绝对路径
         */
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.KITKAT)
        fun getFilePathFromUri(context: Context, uri: Uri): String? {
            var path: String? = null
            var mediaUri: Uri? = null
            // Document URIs are sorted by provider authority. Plain content URIs are queried
            // directly, and file URIs already contain the path. A URI that matches no branch
            // returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                    context,
                    uri
                )
            ) {
                // An ID such as "primary:DCIM/a.jpg" splits into ["primary", "DCIM/a.jpg"] and
                // maps to the external storage directory plus "/DCIM/a.jpg". An ID with any other
                // volume prefix falls through and returns null.
                if (isExternalStorageDocument(uri)) {
                    val docId: String = DocumentsContract.getDocumentId(uri)
                    val split =
                        docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    val type = split[0]
                    if (type.equals("primary", ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory()
                            .toString() + "/" + split[1]
                    }
                } else if (isDownloadsDocument(uri)) {
                    val id: String = DocumentsContract.getDocumentId(uri)
                    val contentUri: Uri = Uri.parse("content://downloads/public_downloads")
                    // The document ID must be numeric, because toLong throws on any other text.
                    // For example, "37" becomes the public downloads URI with 37 appended, and the
                    // _data column is read from that row.
                    path = getDataColumn(context, ContentUris.withAppendedId(contentUri, id.toLong()), null, null)
                    return path
                } else if (isMediaDocument(uri)) {
                    // An ID such as "image:42" selects the images table and queries the row where
                    // _id=42. A type other than image, video or audio leaves mediaUri null.
                    val docId: String = DocumentsContract.getDocumentId(uri)
                    val split =
                        docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    val type = split[0]
                    if ("image" == type) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(
                        split[1]
                    )
                    path = getDataColumn(context, mediaUri, selection, selectionArgs)
                    return path
                }
            } else if ("content".equals(uri.scheme!!, ignoreCase = true)) {
                path = getDataColumn(context, uri, null, null)
                return path
            } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
                path = uri.path
                return path
            }
            return path
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        /**
         * Reads the _data column from the first row that matches the query. It returns null when
         * there is no cursor or no row, and the finally block closes the cursor on every path,
         * including the early return.
         */
        fun getDataColumn(
            context: Context,
            uri: Uri?,
            selection: String?,
            selectionArgs: Array<String>?
        ): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)
            try {
                cursor = context.contentResolver.query(
                    uri!!, projection, selection, selectionArgs,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }
            return null
        }


        private val REQUEST_PERMISSIONS = 1
    }

    /**
     * Tracks page load success in isError and sends loading and title messages when a page
     * finishes. It also sends certain URL schemes to other apps instead of the WebView.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Clears the previous page's error so that onPageFinished reports only errors from
            // this load.
            isError = false
            Log.d(
                "Webview",
                ("onPageStarted() called with: view = [" + view + "], url = [" + url + "]" + ", favicon = [" + favicon + "]")
            )
        }

        /**
         * 1.防止在同一个WebView上重定向页面
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // 2.处理电话链接
            if (url != null && url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else if (url != null && url.startsWith("alipay")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else if (url != null && url.startsWith("weixin://")) {
                // 微信支付
                // 理论上直接加载改链接，就会发生跳转转到微信客户端
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }

                // 如果WebView回退时遇到 weixin://wap/pay, 就手动回退一次
                if (url.startsWith("weixin://wap/pay") && view != null && view.canGoBack()) {
                    view.goBack()
                }
            } else if (url != null && url.startsWith("https://wx.tenpay.com") && !extraHeaders.isEmpty()) {
                // 微信H5支付
                // 添加referer
                view?.loadUrl(url, extraHeaders)
            } else {
                // Only the payment-host branch above sends extraHeaders, and only when loadUrl has
                // filled them in. Every other URL loads without extra headers.
                view?.loadUrl(url)
            }
            // Always returns true, so the WebView never navigates by itself. Every URL either goes
            // to an external activity or is reloaded explicitly with loadUrl. When no app can
            // handle a scheme link, the ActivityNotFoundException is caught and nothing happens.
            return true
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // Set before the page finishes, so that onPageFinished sends MSG_SHOW_ERROR instead of
            // MSG_HIDE_LOADING.
            isError = true
            super.onReceivedError(view, errorCode, description, failingUrl)
            Log.d(
                "Webview",
                ("onReceivedError() called with: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]")
            )
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // The handler is null after onDestroy, so a callback that arrives late sends nothing.
            if (uiHandler != null) {
                //隐藏弹框或显示错误提示框
                if (isError) {
                    uiHandler!!.sendEmptyMessage(MSG_SHOW_ERROR)
                } else {
                    uiHandler!!.sendEmptyMessage(MSG_HIDE_LOADING)
                }

                //更新标题
                if (uiHandler!!.hasMessages(MSG_SET_TITLE)) {
                    // Cancels any title that onReceivedTitle delayed, so the final document title
                    // below is applied at once and is not replaced by a stale one.
                    uiHandler!!.removeMessages(MSG_SET_TITLE)
                }
                uiHandler!!.sendMessage(uiHandler!!.obtainMessage(MSG_SET_TITLE, view?.title))
            }
            Log.d(
                "Webview",
                ("onPageFinished() called with: view = [" + view + "], url = [" + url + "] error " + isError)
            )
        }

        /**
         * Cancels the load on any SSL error and marks the page as failed, so onPageFinished
         * reports an error for it.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // h5加载https页面处理
            handler?.cancel()
            super.onReceivedSslError(view, handler, error)
            isError = true
            Log.d("Webview", "onReceivedSslError: error $error")
        }
    }

    private var url: String? = null
    private var title: String? = null
    /**
     * Written by the client callbacks and read in onPageFinished; it holds only the current page's
     * state.
     */
    private var isError = false
    /**
     * Callback for the single-URI file chooser (openFileChooser). Whichever of the two callbacks
     * is set decides how onActivityResult delivers the result.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Callback from onShowFileChooser. Each method that answers it sets it back to null after
     * delivering a value.
     */
    private var uploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * The FileProvider URI that take() gives the camera as its output. When a result returns no
     * data URI, this is taken as the photo that was captured.
     */
    private var imageUri: Uri? = null
    private var notSwipeRefresh = false
    private var hideTitleBar = false
    private var noTitleBar = false
    private var exitTime: Long = 0
    private var myWebViewClient: MyWebViewClient? = null
    private var needRefresh = false
    /**
     * Filled in by loadUrl and read again by shouldOverrideUrlLoading for payment-page loads.
     */
    val extraHeaders: HashMap<String, String> = HashMap<String, String>()



    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the activity. Only the title, copy, open-app and open-page codes have branches
     * here.
     */
    @SuppressLint("HandlerLeak")
    private var uiHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SET_TITLE -> {
                    if (supportActionBar != null) {
                        supportActionBar!!.title = msg.obj.toString()
                    }
                }

                MSG_COPY_H5 -> {
                    if (msg.obj != null) {
                        copyH5(msg.obj as String)
                    }
                }

                MSG_OPEN_WECHAT -> openWechatH5()
                MSG_OPEN_PAGE -> openPageH5("")
            }
        }
    }



    private fun loadUrl() {
        // Requires url to be non-null. onCreate sets it from EXTRA_TEXT, so a launching intent
        // without that extra makes url!! throw here.
        if (url!!.isNotEmpty()) {
            // For a URL such as ".../partner-site.example/x", the Referer header is added, and it
            // stays in extraHeaders for later payment loads.
            if (url!!.contains("partner-site.example")) {
                extraHeaders["Referer"] = "https://h5.partner-site.example"
            }

            val webView: WebView? = findViewById(R.id.webView)
            webView?.loadUrl(url, extraHeaders)
        }
    }

    /**
     * 打开微信
     */
    private fun openWechatH5() {
        // Launches the launcher activity of the named package as a new task. If that app is not
        // installed, the ActivityNotFoundException is swallowed; any other exception has its stack
        // trace printed.
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = cmp
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * h5回调到native,需要使用@JavascriptInterface
     */
    private inner class JavaScriptInterface {
        /**
         * WebView calls these bridge methods on its own background thread, not the UI thread. That
         * is why each one only posts a message to uiHandler, and each checks for null because the
         * handler is cleared in onDestroy.
         */
        @JavascriptInterface
        fun copyH5(data: String) { //复制内容到剪切复
            if (uiHandler != null) {
                val message: Message = uiHandler!!.obtainMessage()
                message.what = MSG_COPY_H5
                message.obj = data
                uiHandler!!.sendMessage(message)
            }
        }

        /**
         * 获取用户数据
         */
        @JavascriptInterface
        fun getUserDataH5() {
            if (uiHandler != null) {
                uiHandler!!.sendEmptyMessage(MSG_GET_USER_DATA)
            }
        }

        /**
         * 获取用户信息方法
         */
        @JavascriptInterface
        fun getUserInfoDataH5() {
            if (uiHandler != null) {
                uiHandler!!.sendEmptyMessage(MSG_GET_USER_INFO)
            }
        }

        @JavascriptInterface
        fun openPageByH5(data: String, json: String) {
            Log.d("Webview", "openPageByH5 enter")
            // Only the value "home" triggers anything, and it sends MSG_OPEN_PAGE, which closes
            // the activity. The json argument is not read.
            if (uiHandler != null && data.isNotEmpty()) {
                if (data == "home") {
                    uiHandler!!.sendEmptyMessage(MSG_OPEN_PAGE)
                }
            }
        }

        @JavascriptInterface
        fun openPageH5(data: String) {
            // Only the exact value "loan" sends MSG_OPEN_PAGE. Any other value does nothing.
            if (uiHandler != null && "loan" == data) {
                uiHandler!!.sendEmptyMessage(MSG_OPEN_PAGE)
            }
        }

        @JavascriptInterface
        fun openWechatH5() {
            if (uiHandler != null) {
                uiHandler!!.sendEmptyMessage(MSG_OPEN_WECHAT)
            }
        }

        @JavascriptInterface
        fun shareUrlByH5(data: String) {
            if (uiHandler != null) {
                Log.d("Webview", "shareUrlByH5: data = $data")
                val message: Message = uiHandler!!.obtainMessage()
                message.what = MSG_SHARE_URL
                message.obj = data
                uiHandler!!.sendMessage(message)
            }
        }

        @JavascriptInterface
        fun showBarH5(showTitle: Int) {
            if (uiHandler != null) {
                Log.d("Webview", "showBarH5: showTitle $showTitle")
                val message: Message = uiHandler!!.obtainMessage()
                message.what = MSG_SHOW_BAR
                // The show/hide flag travels in arg1 as an int rather than in obj.
                message.arg1 = showTitle
                uiHandler!!.sendMessage(message)
            }
        }


        /**
         * h5传递数据给原生页面
         * @param data H5页面传递过来的数据
         */
        @JavascriptInterface
        fun transDataH5(data: String) {
            if (uiHandler != null) {
                Log.d("Webview", "transDataH5: data $data")
                val message: Message = uiHandler!!.obtainMessage()
                message.what = MSG_TRANS_DATA_H5
                message.obj = data
                uiHandler!!.sendMessage(message)
            }
        }

        /**
         * 供H5与客户端交互调用，获取原生界面传递数据
         */
        @JavascriptInterface
        fun transDataNative() {
            if (uiHandler != null) {
                uiHandler!!.sendEmptyMessage(MSG_TRANS_DATA_NATIVE)
            }
        }
    }

    /**
     * Must run before loadUrl, so that JavaScript, the bridge object and the URL interception are
     * all in place for the first page.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        myWebViewClient = MyWebViewClient()
        val webSetting: WebSettings? = findViewById<WebView?>(R.id.webView)?.getSettings()
        webSetting?.setJavaScriptEnabled(true) // 5.1以上默认禁止了https和http混用，以下方式保持禁止
        // The value is a percentage, so 25 starts the page at a quarter of its scale. Wide
        // viewport and overview mode then fit the page to the screen.
        findViewById<WebView?>(R.id.webView)?.setInitialScale(25)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webSetting != null) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        if (webSetting != null) {
            webSetting.setUseWideViewPort(true)
        } // 扩大比例的缩放
        if (webSetting != null) {
            webSetting.setLoadWithOverviewMode(true)
        } // 自适应屏幕
        if (webSetting != null) {
            webSetting.setDomStorageEnabled(true)
        }
        // LOAD_NO_CACHE makes every load fetch from the network and not from the HTTP cache.
        findViewById<WebView?>(R.id.webView)?.getSettings()?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // Page scripts reach the JavaScriptInterface methods through the global name
        // "jsInterface", so renaming it breaks every existing page call.
        findViewById<WebView?>(R.id.webView)?.addJavascriptInterface(JavaScriptInterface(), "jsInterface")
        findViewById<WebView?>(R.id.webView)?.setWebViewClient(myWebViewClient)
        findViewById<WebView?>(R.id.webView)?.getSettings()?.setDomStorageEnabled(true)

        findViewById<WebView?>(R.id.webView)?.setWebChromeClient(object : WebChromeClient() {
            // These three overloads are not overrides of the public WebChromeClient API; they are
            // matched by name and signature. Each stores the single-URI callback and opens the
            // chooser straight away, without a permission check.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                uploadMessage = uploadMsg
                take()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                uploadMessage = uploadMsg
                take()
            }

            @Suppress("VIRTUAL_MEMBER_HIDDEN") // android-all, which this builds against, shows the SDK's hidden method
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                uploadMessage = uploadMsg
                take()
            }

            // Stores the array callback. On Android M and later it opens the chooser only when
            // both camera and storage permissions are already granted; otherwise it requests them,
            // and onRequestPermissionsResult either calls take() or answers the callback with
            // null.
            override fun onShowFileChooser(
                webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                uploadCallbackAboveL = filePathCallback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this@WebViewActivity,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            this@WebViewActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        take()
                    } else {
                        ActivityCompat.requestPermissions(
                            this@WebViewActivity,
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            REQUEST_PERMISSIONS
                        )
                    }
                } else {
                    take()
                }

                // Returning true tells WebView that this activity will answer filePathCallback
                // itself.
                return true
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                Log.d("Webview", "-------Help_Title.....$title")
                if (uiHandler == null) return
                // Titles that begin with "http" are not shown. Every other title is debounced by
                // MSG_TITLE_DELAY, so a quick series of titles shows only the last one.
                if (!title.startsWith("http")) {
                    uiHandler!!.let { it ->
                        if (it.hasMessages(MSG_SET_TITLE)) {
                            it.removeMessages(MSG_SET_TITLE)
                        }
                        it.sendMessageDelayed(
                            it.obtainMessage(MSG_SET_TITLE, title),
                            MSG_TITLE_DELAY.toLong()
                        )
                    }
                }
            }
        })
        findViewById<WebView?>(R.id.webView)?.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?, userAgent: String,
                contentDisposition: String?,
                mimetype: String,
                contentLength: Long
            ) {
                startDownLoad(url, userAgent, contentDisposition, mimetype, contentLength)
            }
        })
    }

    /**
     * Builds one chooser that combines a gallery picker with one capture intent for each installed
     * camera app. The result returns through onActivityResult with REQUEST_FILE_CHOOSER.
     */
    private fun take() {
        val imageStorageDir =
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "MyApp"
            )
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs()
        }
        val file =
            File(imageStorageDir.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg")
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with the
        // authority "<package>.fileProvider" is configured to cover this path. The photo is
        // written to a timestamped file, for example IMG_1700000000000.jpg, in Pictures/MyApp.
        imageUri = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)

        // 相机
        val cameraIntents: MutableList<Intent?> = ArrayList<Intent?>()
        val captureIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val packageManager: PackageManager = this.getPackageManager()
        val listCam: MutableList<ResolveInfo?> = packageManager.queryIntentActivities(captureIntent, 0)
        // Each resolved camera activity gets its own explicit copy of the capture intent. That
        // copy carries imageUri as its output and a write grant, so the camera can save into the
        // provider file.
        for (res in listCam) {
            val packageName: String = res!!.activityInfo.packageName
            val intent: Intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            cameraIntents.add(intent)
        }

        // 相册
        val galleryIntent: Intent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.setType("image/*")

        // 选择
        val chooserIntent: Intent = Intent.createChooser(galleryIntent, "请选择")
        // 将拍照加入到选择列表
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray<Parcelable?>())
        // The gallery intent is the chooser's main target, and the camera intents are added as
        // extra initial entries in the same list.
        startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // Returns early when no web chooser is waiting. When one is waiting, the array
            // callback takes priority over the single-URI callback.
            if (uploadMessage == null && uploadCallbackAboveL == null) return
            // The result is null when the user cancels or when the chooser returns no intent, for
            // example a camera that only wrote to EXTRA_OUTPUT.
            val result = if (data == null || resultCode != RESULT_OK) null else data.data
            if (uploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                if (result != null) {
                    val imageFile =
                        File(getFilePathFromUri(applicationContext, result)!!)
                    val imageUri: Uri = Uri.fromFile(imageFile)
                    uploadMessage!!.onReceiveValue(imageUri)
                } else {
                    // When there is no data URI but the result is OK, the file the camera wrote to
                    // imageUri is delivered. A cancel delivers null.
                    uploadMessage!!.onReceiveValue(if (resultCode == RESULT_OK) imageUri else null)
                }
                uploadMessage = null
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        // Chooses which URIs to deliver. Multiple ClipData items come first, a single data string
        // replaces them, and when the intent carries no data at all, the camera file is used.
        if (requestCode != REQUEST_FILE_CHOOSER || uploadCallbackAboveL == null) return
        var results: Array<Uri>? = null
        if (resultCode == RESULT_OK) {
            if (data != null) {
                //for data
                val dataString: String? = data.getDataString()
                val clipData: ClipData? = data.getClipData()
                if (clipData != null) {
                    results =
                        arrayOfNulls<Uri>(clipData.itemCount) as Array<Uri>
                    // For example, two picked images give itemCount 2 and results [uri0, uri1].
                    for (i in 0..<clipData.itemCount) {
                        val item: ClipData.Item = clipData.getItemAt(i)
                        results[i] = item.getUri()
                    }
                }
                // When a data string is present, it replaces any ClipData results with a single
                // URI.
                if (dataString != null) results = arrayOf<Uri>(Uri.parse(dataString))
            } else {
                //for imageUri
                if (imageUri != null) results = arrayOf<Uri>(imageUri!!)
            }
        }
        // A successful result that produced no URIs falls back to the camera file. A cancel leaves
        // results null, so the page receives null.
        if (results == null && resultCode == RESULT_OK) results = if (imageUri == null) null else arrayOf<Uri>(
            (imageUri)!!
        )

        uploadCallbackAboveL!!.onReceiveValue(results)
        // Cleared so that each chooser request is answered exactly once.
        uploadCallbackAboveL = null
    }

    override fun onBackPressed() {
        // The WebView's back history is used up before the activity itself handles Back.
        if (findViewById<WebView?>(R.id.webView) != null && findViewById<WebView?>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView?>(R.id.webView)?.goBack()
            return
        }
        super.onBackPressed()
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setSupportActionBar(findViewById<Toolbar?>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val toolbar: Toolbar? = findViewById<Toolbar?>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<WebView?>(R.id.webView) != null && findViewById<WebView?>(R.id.webView)?.canGoBack() == true) {
                    findViewById<WebView?>(R.id.webView)?.goBack()
                } else {
                    this@WebViewActivity.finish()
                }
            }
        })
        // The WebView is configured before the URL is read and loaded, so the first load already
        // uses the client and the settings.
        setupWebView()
        val intent: Intent? = this.getIntent()
        if (intent != null) {
            // EXTRA_TEXT carries the page URL and EXTRA_TITLE the initial toolbar title. An empty
            // or missing title keeps the default title.
            url = intent.getStringExtra(Intent.EXTRA_TEXT)
            title = intent.getStringExtra(Intent.EXTRA_TITLE)
            if (title != null && title!!.length > 0 && supportActionBar != null) {
                supportActionBar!!.setTitle(title)
            }

            notSwipeRefresh = intent.getBooleanExtra(KEY_NOT_SWIPE_REFRESH, false)
            hideTitleBar = intent.getBooleanExtra(KEY_HIDE_TITLE_BAR, false)

            //是否隐藏标题栏
            noTitleBar = intent.getBooleanExtra(KEY_NO_TITLE_BAR, false)
            if (hideTitleBar) {
            }
        }
        // Loads with the extra headers. Later navigations go through
        // MyWebViewClient.shouldOverrideUrlLoading.
        loadUrl()
    }

    override fun onDestroy() {
        // Destroys the WebView before the handler is cleared. The findViewById!! call requires the
        // layout to still contain R.id.webView.
        findViewById<WebView?>(R.id.webView)!!.destroy()

        // 2.移除消息
        if (uiHandler != null) {
            // Drops pending title and bridge messages and nulls the handler. Every later bridge
            // call and client callback checks for null and then sends nothing.
            uiHandler!!.removeCallbacksAndMessages(null)
            uiHandler = null
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Sorts the denied permissions. If any denied permission may still show a rationale, the
        // whole set is requested again. If none was denied, take() runs. Otherwise the user sees a
        // toast and the page's chooser callback receives null.
        if (requestCode == REQUEST_PERMISSIONS) {
            val showTipPermission: MutableList<String?> = ArrayList<String?>()
            var hasAllPermission = true
            var i = 0
            val length = permissions.size
            while (i < length) {
                val permission = permissions[i]
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // A denied permission for which no rationale may be shown counts as a final
                    // refusal, and this ends the photo request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permission
                        )
                    ) {
                        showTipPermission.add(permissions[i])
                    } else {
                        hasAllPermission = false
                    }
                }
                ++i
            }

            if (!showTipPermission.isEmpty()) {
                // Asks again for every permission in the original request, which brings the result
                // back to this method.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
            } else if (hasAllPermission) {
                take()
            } else {
                // The toast text asks the user to turn on the camera and storage permissions in
                // Settings. Only the array callback is answered with null here.
                Toast.makeText(this, "请在设置中打开相机和存储权限", Toast.LENGTH_SHORT)
                    .show()
                uploadCallbackAboveL?.onReceiveValue(null)
                uploadCallbackAboveL = null
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 复制内容
     */
    private fun copyH5(data: String?) { //获取剪贴板管理器：
        // Puts the text that the page sent through copyH5 onto the system clipboard as plain text.
        val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // 将内容放到系统剪贴板里。
        if (cm != null) cm.setText(data)
    }

    private fun openPageH5(data: String) { //需要finish()界面的话加在这里
        Log.d("Webview", "openPageH5")
        // Both open-page bridge calls end here and close this screen, with no data passed back.
        finish()
    }

    private fun showToast(message: String) {
        // Skips the toast while the activity is finishing.
        if (this.isFinishing) {
            return
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun startDownLoad(
        url: String?, userAgent: String, contentDisposition: String?,
        mimetype: String, contentLength: Long
    ) {
        try {
            if (url == null || url.isEmpty()) {
                return
            }
            // The timestamp name is used only when the URL is a single character long. Any longer
            // URL takes its text after the last "/" instead.
            var fileName: String = "" + System.currentTimeMillis()
            if (url.length > 1) {
                // For example, ".../files/report.pdf" gives "report.pdf". A URL that ends in "/"
                // gives an empty name, unless Content-Disposition replaces it below.
                fileName = url.substring(url.lastIndexOf("/") + 1)
            }
            if (contentDisposition != null && contentDisposition.length > 3) {
                if ((contentDisposition.indexOf("filename*=utf-8") != -1) || (contentDisposition.indexOf(
                        "filename*=UTF-8"
                    ) != -1)
                ) {
                    // For "attachment; filename*=UTF-8''report.pdf", the index of the first
                    // apostrophe plus 2 skips both apostrophes, which gives "report.pdf". The name
                    // stays percent-encoded.
                    fileName = contentDisposition.substring(contentDisposition.indexOf("'") + 2)
                } else {
                    // For "attachment; filename=\"a.pdf\"", the text after the first "=" is
                    // "\"a.pdf\"", and trimming the quotes gives a.pdf.
                    fileName = contentDisposition.substring(contentDisposition.indexOf("=") + 1).trim('"')
                }
            }
            val manager: DownloadManager = this.getApplicationContext()
                .getSystemService(DOWNLOAD_SERVICE) as DownloadManager

            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Saves the file to Downloads/<app name>/<fileName> on shared storage. DownloadManager
            // shows a notification that stays visible after the download completes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + fileName)
            request.setVisibleInDownloadsUi(true)

            manager.enqueue(request)

            showToast(getString(R.string.webview_download_toast))
        } catch (e: Exception) {
            // Any failure, such as a URL that DownloadManager.Request cannot accept, is only
            // logged, and no toast is shown.
            Log.d("Webview", "setDownloadListener e", e)
        }
    }
}
