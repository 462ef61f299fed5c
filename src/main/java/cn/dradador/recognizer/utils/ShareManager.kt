/*
 * Wraps the Umeng share SDK around a single share board. The companion's initPlatforms registers
 * platform credentials and starts the SDK. initShare binds an activity and builds a board with
 * five platforms plus a copy button, initData attaches the click handling for one piece of
 * content, and share(context) opens that board; the other share methods send text, links or local
 * images straight to one platform. Results from every SDK share reach CustomShareListener, which
 * shows toasts through showToast using the context stored by the last share call, and the host
 * must forward onCreate, onActivityResult and onDestroy to the SDK.
 */
package cn.dradador.recognizer.utils

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import cn.dradador.recognizer.R
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import java.io.File
import java.util.HashMap

class ShareManager {

    /**
     * Set only by initShare and used as the host of every ShareAction built in this class.
     */
    private var activity: Activity? = null
    private val msgNeedWriteStorage = 102
    /**
     * Created in initShare; this one instance is attached to every SDK share, so all results
     * arrive at CustomShareListener.
     */
    private var shareListener: UMShareListener? = null
    /**
     * Built in initShare and then replaced by initData with its click callback; share(context)
     * dereferences it with !!, so initShare must run first.
     */
    private var shareAction: ShareAction? = null
    /**
     * Assigned only by the share overloads, so showToast stays silent until one of them has run.
     */
    private var context: Context? = null
    /**
     * Given by initShare and invoked with WRITE_EXTERNAL_STORAGE just before QQ or QZONE shares,
     * letting the host ask for that permission.
     */
    private var permissionCallBack : ((permission:String) -> Unit)? = null

    /**
     * Releases the SDK instance for this context; call it when the hosting screen is destroyed.
     */
    fun onDestroy(context: Context) {
        UMShareAPI.get(context).release()
    }

    fun share(context: Context) {
        val config = ShareBoardConfig()
        //设置标题
        config.setTitleText(context.resources.getString(R.string.share_to))
        config.setIndicatorVisibility(false)
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        // Tapping a board item runs the onclick callback installed by initData, not anything set
        // here.
        shareAction!!.open(config)
        // Stored so the copy toast and the share result toasts have a context to show in.
        this.context = context
    }

    /**
     * Shares straight to share_media without the board, using the same branches as initData's
     * callback, except that there is no copy case and QQ text without a URL goes through shareQQ.
     */
    fun share(context: Context, shareUrl: String, shareTitle: String, shareText: String, logo: Int,
               share_media: SHARE_MEDIA) {
        this.context = context
        // SMS always gets plain text joined by newlines, for example title "T", text "Body", url
        // "u" gives "T\nBody\nu".
        if (share_media == SHARE_MEDIA.SMS) {
            ShareAction(activity).setPlatform(share_media)
                    .withText(shareTitle + "\n" + shareText + "\n" + shareUrl)
                    .setCallback(shareListener).share()
        } else {
            if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
                permissionCallBack?.invoke(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            // A non-empty URL becomes a web card with the title, the description and the logo
            // drawable as its thumbnail.
            if (!TextUtils.isEmpty(shareUrl)) {
                val image = UMImage(context, logo)
                val web = UMWeb(shareUrl)
                web.title = shareTitle//标题
                web.description = shareText
                web.setThumb(image)  //缩略图
                ShareAction(activity).withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(shareListener).share()
            } else {
                // Without a URL the title is dropped: QQ gets the text through shareQQ's system
                // intent, and the other platforms get an SDK text share.
                if (share_media == SHARE_MEDIA.QQ) {
                    shareQQ(activity, shareText)
                } else {
                    ShareAction(activity).withText(shareText)
                            .setPlatform(share_media)
                            .setCallback(shareListener).share()
                }
            }
        }
    }

    /**
     * Sends plain text to the QQ app by an explicit ACTION_SEND intent aimed at its JumpActivity,
     * or only shows a toast when AppUtils.isAppInstalled reports false; this path never calls
     * shareListener, so no result toast follows.
     */
    private fun shareQQ(context: Context?, text: String?) {
        // QQ分享
        if (AppUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // The new-task flag lets startActivity work even when the context is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val mcn = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            intent.component = mcn
            context?.startActivity(intent)
        } else {
            Toast.makeText(context, "您需要安装QQ客户端", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Shares a local file as an image; the same file also serves as its thumbnail, and the SDK
     * compresses it by size and encodes it as JPEG.
     */
    fun shareImage(context: Context, path: String, share_media: SHARE_MEDIA) {
        val image = UMImage(context, File(path))//本地文件
        image.setThumb(UMImage(context, File(path)))
        image.compressStyle = UMImage.CompressStyle.SCALE//大小压缩
        image.compressFormat = Bitmap.CompressFormat.JPEG
        ShareAction(activity)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(shareListener)
                .share()
    }


    /**
     * Must run before initData and share(context). It adds a custom copy button whose display text
     * is the copy string resource, and initData later uses that text to recognise the button.
     */
    fun initShare(activity: Activity, permissionCallBack: (permission:String) -> Unit) {
        this.activity = activity
        this.permissionCallBack = permissionCallBack
        shareListener = CustomShareListener(this)
        shareAction = ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SMS)
                .addButton(activity.resources.getString(R.string.umeng_sharebutton_copy), activity.resources.getString(R.string.umeng_sharebutton_copy), "umeng_socialize_copy", "umeng_socialize_copy")
    }

    /**
     * Returns without effect if initShare has not run; otherwise it installs the click handler
     * that shares this URL, title, text and logo.
     */
    fun initData(shareUrl: String, shareTitle: String, shareText: String, logo: Int) {
        if (activity == null) {
            return
        }
        shareAction = shareAction?.setShareboardclickCallback(object : ShareBoardlistener {
            override fun onclick(snsPlatform: SnsPlatform, media: SHARE_MEDIA?) {
                val image = UMImage(activity, logo)
                val cmb = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copy button is recognised by comparing its display word with the copy
                // string, since media is nullable here.
                if (snsPlatform.mShowWord == activity!!.resources?.getString(R.string.umeng_sharebutton_copy)) {
                    // Puts "title\ntext\nurl" on the clipboard with the title as the clip label;
                    // no SDK share runs, so only the copied toast appears.
                    cmb.setPrimaryClip(ClipData.newPlainText(shareTitle, "$shareTitle\n$shareText\n$shareUrl"))//复制
                    showToast(R.string.share_copied)
                } else if (media === SHARE_MEDIA.SMS) {
                    ShareAction(activity).setPlatform(media)
                            .withText("$shareTitle\n$shareText\n$shareUrl")
                            .setCallback(shareListener).share()
                } else {
                    if (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.QZONE) {
                        permissionCallBack?.invoke(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    if (!TextUtils.isEmpty(shareUrl)) {
                        val web = UMWeb(shareUrl)
                        web.title = shareTitle //标题
                        web.description = shareText
                        web.setThumb(image)  //缩略图
                        ShareAction(activity).withMedia(web)
                                .setPlatform(media)
                                .setCallback(shareListener).share()
                    } else {
                        // Without a URL only the text is shared, and unlike share() QQ goes
                        // through the SDK here rather than shareQQ.
                        ShareAction(activity).withText(shareText)
                                .setPlatform(media)
                                .setCallback(shareListener).share()
                    }
                }
            }
        })
    }

    /**
     * Uses the context saved by the last share call, so before any share call it shows nothing.
     */
    private fun showToast(resId: Int) {
        if (context != null) {
            Toast.makeText(context, context!!.resources.getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Obtains the SDK instance for this context ahead of sharing; the returned value is discarded.
     */
    fun onCreate(context: Context) {
        UMShareAPI.get(context)
    }

    /**
     * Forward the host activity's results here so the SDK can finish a platform share and report
     * it to shareListener.
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps the manager so it can call the private showToast from the SDK callbacks.
     */
    class CustomShareListener(private val mShareManager: ShareManager) : UMShareListener {

        override fun onStart(share_media: SHARE_MEDIA) {

        }

        /**
         * WEIXIN_FAVORITE, matched by enum name, shows the saved toast; the listed platforms show
         * nothing, and every other platform logs and shows the success toast.
         */
        override fun onResult(platform: SHARE_MEDIA) {
            if (platform.name == "WEIXIN_FAVORITE") {
                mShareManager.showToast(R.string.share_saved)
            } else {
                when (platform) {
                    SHARE_MEDIA.MORE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.FLICKR, SHARE_MEDIA.FOURSQUARE,
                    SHARE_MEDIA.TUMBLR, SHARE_MEDIA.POCKET, SHARE_MEDIA.PINTEREST, SHARE_MEDIA.LINKEDIN,
                    SHARE_MEDIA.INSTAGRAM, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.YNOTE, SHARE_MEDIA.EVERNOTE -> {
                    } else -> {
                        Log.d("share", "分享成功")
                        mShareManager.showToast(R.string.share_success)
                    }
                }
            }
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            Log.d("share", "onError t = " + t!!.cause)
            // The same listed platforms fail silently, while the others show share_fail and log
            // the message.
            when (platform) {
                SHARE_MEDIA.MORE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.FLICKR, SHARE_MEDIA.FOURSQUARE,
                SHARE_MEDIA.TUMBLR, SHARE_MEDIA.POCKET, SHARE_MEDIA.PINTEREST, SHARE_MEDIA.LINKEDIN,
                SHARE_MEDIA.INSTAGRAM, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.YNOTE, SHARE_MEDIA.EVERNOTE -> {
                } else -> {
                    mShareManager.showToast(R.string.share_fail)
                    Log.d("share", "throw:" + t.message)
                }
            }
        }

        /**
         * Every cancel shows the cancel toast, whatever the platform.
         */
        override fun onCancel(platform: SHARE_MEDIA) {
            mShareManager.showToast(R.string.share_cancel)
        }
    }

    companion object {
        /**
         * These are map keys that initPlatforms reads, not the credential values themselves; the
         * getters let callers fill the map under matching keys.
         */
        private val weixinId = "weixin_id"
        private val weixinSecret = "weixin_secret"
        private val qqId = "qq_id"
        private val qqKey = "qq_key"
        private val umengKey = "ument_key"

        fun getQqId(): String {
            return qqId
        }

        fun getQqKey(): String {
            return qqKey
        }

        fun getWeixinId(): String {
            return weixinId
        }

        fun getWeixinSecret(): String {
            return weixinSecret
        }

        fun getUmengKey(): String {
            return umengKey
        }

        /**
         * With a non-null map, all five keys must be present or a !! throws, and a platform is
         * configured only when both of its values are non-empty; for example, with every key
         * present and qq_key mapped to "", only WEIXIN is set up. With a null map the SDK starts
         * with an empty app key and no platforms configured.
         */
        fun initPlatforms(context: Context, debug: Boolean, pair: HashMap<String, String>?) {
            var weixinKey = ""
            var qqKey = ""
            var weixinSecret = ""
            var qqSecret = ""
            var umeng_key = ""
            if (pair != null) {
                weixinKey = pair[getWeixinId()]!!
                weixinSecret = pair[getWeixinSecret()]!!
                if (weixinKey.isNotEmpty() && weixinSecret.isNotEmpty()) {
                    PlatformConfig.setWeixin(weixinKey, weixinSecret)
                    // Passes the authority packageName + ".fileProvider" for file sharing, for
                    // example "com.example.app.fileProvider".
                    PlatformConfig.setWXFileProvider(context.packageName + ".fileProvider")
                }
                qqKey = pair[getQqId()]!!
                qqSecret = pair[getQqKey()]!!
                if (qqKey.isNotEmpty() && qqSecret.isNotEmpty()) {
                    PlatformConfig.setQQZone(qqKey, qqSecret)
                    PlatformConfig.setQQFileProvider(context.packageName + ".fileProvider")
                }
                umeng_key = pair[getUmengKey()]!!
            }
            // Runs for both null and non-null maps, with a fixed channel string, the phone device
            // type and an empty last argument.
            UMConfigure.init(context, umeng_key, "oppo",
                    UMConfigure.DEVICE_TYPE_PHONE, "")
            UMConfigure.setLogEnabled(debug)
            UMConfigure.setEncryptEnabled(true)
            Config.isJumptoAppStore = true
        }
    }
}
