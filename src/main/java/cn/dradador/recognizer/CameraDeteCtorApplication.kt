/*
 * Keeps the running Application in a static instance and prepares device identifiers as soon as
 * the process starts. Share and analytics setup waits until initSdk is called. initSdk passes five
 * keys, each named by a ShareManager getter, to ShareManager.initPlatforms.
 */
package cn.dradador.recognizer

import android.app.Application
import cn.dradador.recognizer.utils.DeviceInfoUtils
import cn.dradador.recognizer.utils.ShareManager

class CameraDeteCtorApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading it before this onCreate has run throws
        // UninitializedPropertyAccessException.
        instance = this
        DeviceInfoUtils.initIdentifiers(this)
    }

    /**
     * 初始化友盟及分享平台
     */
    fun initSdk() {
        val keys = hashMapOf(
            ShareManager.getWeixinId() to "YOUR_WX_APP_ID",
            ShareManager.getWeixinSecret() to "YOUR_WX_APP_SECRET",
            ShareManager.getQqId() to "YOUR_QQ_APP_ID",
            ShareManager.getQqKey() to "YOUR_QQ_APP_KEY",
            ShareManager.getUmengKey() to "YOUR_UMENG_APP_KEY"
        )
        ShareManager.initPlatforms(this, false, keys)
    }

    /**
     * Reads the identifier on each call, through the same DeviceInfoUtils that onCreate set up.
     */
    fun getImei(): String = DeviceInfoUtils.getImei(this)

    companion object {
        lateinit var instance: CameraDeteCtorApplication
            private set
    }
}
