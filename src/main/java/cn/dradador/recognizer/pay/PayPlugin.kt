/*
 * Bridges a Flutter method channel to several native payment flows: WeChat pay, WeChat mini
 * programs, Alipay, QQ wallet and a chinaums SDK. Outcomes go back to Flutter as maps, with code
 * 4001 for success and 4002 for failure. Each payment call stores its Flutter Result in a shared
 * field, so later callbacks answer the latest pending call: the Alipay handler message, EventBus
 * events, or SDK listeners. The channel is built only when an activity attaches, from the binding
 * saved at engine attachment, so onAttachedToEngine must come first. Alipay's payV2 runs on a
 * worker thread and posts its result map to a Handler.
 */
package cn.dradador.recognizer.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.NonNull
import cn.dradador.recognizer.data.AliPayResult
import cn.dradador.recognizer.data.event.EventBusEvent
import com.alipay.sdk.app.PayTask
import com.chinaums.pppay.j.e_2
import com.chinaums.pppay.j.f_2
import com.chinaums.pppay.j.g_2
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mobileqq.openpay.api.IOpenApi
import com.tencent.mobileqq.openpay.api.OpenApiFactory
import com.tencent.mobileqq.openpay.data.pay.PayApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

  init {
    // The plugin registers itself with EventBus on construction and unregisters when the engine
    // detaches.
    EventBus.getDefault().register(this)
  }

  /**
   * Set in onAttachedToEngine and cleared on engine detach; setupChannel dereferences it with !!,
   * so an activity attach without a prior engine attach throws.
   */
  var flutterPluginBinding: FlutterPluginBinding? = null

  /**
   * Recreated on each activity attach and nulled by teardownChannel; registerWith keeps its own
   * local channel and leaves this one null.
   */
  var channel: MethodChannel? = null

  /**
   * Supplies the context for SDK factories and toasts; it is not cleared on activity detach, so it
   * keeps the last attached activity.
   */
  var activity: Activity? = null

  /**
   * 上一次的返回结果
   */
  private var result: Result? = null

  /**
   * qq支付次数，每次支付需要不同
   */
  var paySerial = 1

  private fun setupChannel(binding: ActivityPluginBinding) {
    val binaryMessenger = flutterPluginBinding!!.getBinaryMessenger()
    channel = MethodChannel(
        binaryMessenger,
        CHANNEL_NAME
    )
    activity = binding.activity
    channel!!.setMethodCallHandler(this)
  }

  /**
   * EventBus delivers this on the main thread. Only codes 4000–5999 are considered, and of those
   * only 4001 and 4002 answer Flutter. Data must be a Boolean for 4001 and a String for 4002, or
   * the cast throws. Example: code 4001 with data true sends {code: 4001}, and with data false
   * nothing is sent.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun handlePayEvent(event: EventBusEvent) {
    // 支付回调
    if (event.code in 4000..5999) {
      Log.d(TAG, "handleEvent ${event.code}")
      when (event.code) {
        4001 -> {
          val data = event.data as Boolean
          notifySuccess(data)
        }
        4002 -> {
          // 错误支付
          this.result?.success(hashMapOf("code" to 4002, "data" to event.data as String))
        }
      }
    }
  }

  override fun onAttachedToEngine(@NonNull binding: FlutterPluginBinding) {
    flutterPluginBinding = binding
  }

  /**
   * Unregistering here rather than on activity detach keeps events arriving across configuration
   * changes.
   */
  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    flutterPluginBinding = null
    EventBus.getDefault().unregister(this)
  }

  override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
    setupChannel(activityPluginBinding)
  }

  /**
   * A configuration change tears the channel down, and the reattach path builds a new one bound to
   * the new activity.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
    onAttachedToActivity(activityPluginBinding)
  }

  override fun onDetachedFromActivity() {
    teardownChannel()
  }

  /**
   * Each payment method overwrites the shared result before starting, so an earlier pending call
   * stops receiving callback replies once a new one begins. Unknown methods fall to the empty else
   * and get no reply.
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "wechat" -> {
        this.result = result;
        // Arguments must be a map; any other type makes this cast throw.
        val param = call.arguments as HashMap<String, String>
        sendWechatPay(param)
      }
      "wechatApplet" -> {
        this.result = result;
        val param = call.arguments as HashMap<String, String>
        launchWechatMiniProgram(param)
      }
      "wechatStartPath" -> {
        // Answers at once with a fixed URL and leaves the stored result untouched.
        result.success("https://wx.tenpay.com")
      }
      "wechatShengfutong" -> {
        this.result = result;
        // A missing prepay is rejected with ORDER_STRING_EMPTY before any SDK call.
        val prepay = call.argument<String?>("prepay")
        if (prepay == null) {
          result.error("ORDER_STRING_EMPTY", "订单号无效", null);
        } else{
          startUnionPay(prepay)
        }
      }
      "aliShengfutong" -> {
        this.result = result;
        // Same prepay check as wechatShengfutong, but the outcome is reported through
        // startUnionPayPrepay's listener.
        val prepay = call.argument<String?>("prepay")
        if (prepay == null) {
          result.error("ORDER_STRING_EMPTY", "订单号无效", null);
        } else{
          startUnionPayPrepay(prepay)
        }
      }
      "ali" -> {
        this.result = result;
        // Every Alipay outcome arrives later through handler as a success map, never as a channel
        // error.
        val aliOrderString = call.argument<String?>("aliOrderString")
        if (aliOrderString == null) {
          result.error("ORDER_STRING_EMPTY", "订单号无效", null);
        } else {
          payWithAliSdk(aliOrderString)
        }
      }
      "qq" -> {
        this.result = result;
        val data = call.arguments as HashMap<String, String>
        payWithQq(data);
      }
      else -> {
      }
    }
  }

  /**
   * Handler() without a Looper binds to the thread that constructs the plugin, so that is the
   * thread where the Alipay reply is sent; MSG_ALI_PAY is the only message acted on.
   */
  @SuppressLint("HandlerLeak")
  private val handler: Handler = object : Handler() {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      when (msg.what) {
        MSG_ALI_PAY -> {
          val payResult: Map<String, String> = msg.obj as Map<String, String>
          val aliPayResult = AliPayResult(payResult)
          val resultStatus = aliPayResult.getResultStatus()
          val result = aliPayResult.getMemo()
          Log.d(TAG, "ali pay result $aliPayResult")
          // A memo mentioning cancellation overrides resultStatus, so even status 9000 with such a
          // memo is reported as cancelled.
          if (!TextUtils.isEmpty(result)) {
            if (result.contains("操作已经取消") || result.contains("cancelled")) {
              this@PayPlugin.result?.success(hashMapOf("code" to 4002, "data" to "支付已取消"))
              // 用户取消了支付，通知上层
              return
            }
          }
          // Status mapping: 9000 gives {code: 4001}, while 4000, 6001 and any other status give
          // 4002 with a message. For example, 6001 yields data 支付未完成.
          if (TextUtils.equals(resultStatus, "4000")) {
            this@PayPlugin.result?.success(hashMapOf("code" to 4002, "data" to "系统繁忙，请稍后再试"))
          } else if (TextUtils.equals(resultStatus, "6001")) {
            this@PayPlugin.result?.success(hashMapOf("code" to 4002, "data" to "支付未完成"))
          } else if (TextUtils.equals(resultStatus, "9000")) {
            this@PayPlugin.result?.success(hashMapOf("code" to 4001))
          } else {
            this@PayPlugin.result?.success(hashMapOf("code" to 4002, "data" to "支付失败"))
          }
        }
        else -> {
        }
      }
    }
  }

  private fun payWithAliSdk(aliOrderString: String) {
    // payV2 blocks until the user finishes, so it runs on a new thread and hands its result map to
    // handler instead of answering result from this thread.
    val payRunnable = Runnable {
      val alipay = PayTask(activity)
      val result = alipay.payV2(aliOrderString, true)
      val msg = Message().apply {
        what = MSG_ALI_PAY
        obj = result
      }
      handler.sendMessage(msg)
    }

    val payThread = Thread(payRunnable)
    payThread.start()
  }

  /**
   * 微信支付（wechat）
   *
   * @param data
   * key：appId、partnerId、prepayId、noncestr、timestamp、wxPackage、sign
   */
  private fun sendWechatPay(data: HashMap<String, String>) {
    // This method never answers result itself, so a reply depends on an EventBus event reaching
    // handlePayEvent.
    val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
    val req = PayReq()

    // A missing key leaves the matching PayReq field null.
    req.appId =  data["appId"];
    req.partnerId =  data["partnerId"];
    req.prepayId = data["prepayId"];
    req.nonceStr =  data["noncestr"];
    req.timeStamp =  data["timestamp"];
    req.packageValue =  data["wxPackage"];
    req.sign =  data["sign"];

    msgApi.sendReq(req);
  }

  fun launchWechatMiniProgram (data: HashMap<String, String>) {
    val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
    // When WeChat is absent, the user sees a toast and Flutter gets WECHAT_NOT_INSTALLED before
    // any request is built.
    val isWxAppInstalled = msgApi.isWXAppInstalled();
    if (!isWxAppInstalled) {
      Toast.makeText(activity, "微信未安装!", Toast.LENGTH_SHORT).show();
      this.result?.error("WECHAT_NOT_INSTALLED", "微信未安装!", null);
      return;
    }
    val req = WXLaunchMiniProgram.Req();
    val userName = data["reqUserName"];
    // A missing or empty reqUserName stops the launch with a toast and an error reply.
    if (userName.isNullOrEmpty()) {
      Toast.makeText(activity, "微信小程序名称为空，请联系客服!", Toast.LENGTH_SHORT).show();
      this.result?.error("WECHAT_APPLET_NAME_EMPTY", "微信小程序名称为空，请联系客服!", null);
      return;
    }
    // The empty check above guarantees this value is non-empty.
    req.userName = data["reqUserName"]; // 填小程序原始id
    req.path = data["reqPath"];

    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
    msgApi.sendReq(req);
  }

  /**
   * 支付成功时通知Flutter
   * @param isSuccess {bool}
   */
  private fun notifySuccess (isSuccess: Boolean) {
    // 接受到返回结果
    if (isSuccess) {
      // 返回支付完成
      this.result?.success(hashMapOf("code" to 4001))
    }
  }

  /**
   * QQ支付
   */
  fun payWithQq(data: HashMap<String, String>) {
    // Checks run in order: empty tokenId, then QQ not installed, then no pay API support; each one
    // stops with its own error code.
    val tokenId = data["tokenId"];
    if (TextUtils.isEmpty(tokenId)) {
      this.result?.error("QQ_TOKEN_ID_EMPTY", "tokenId为空", null);
      return;
    }
    val appId = "YOUR_QQ_APP_ID";
    val openApi: IOpenApi = OpenApiFactory.getInstance(activity, appId);
    if (!openApi.isMobileQQInstalled) {
      Toast.makeText(activity, "未安装QQ", Toast.LENGTH_SHORT).show();
      this.result?.error("QQ_NOT_INSTALLED", "未安装QQ", null);
      return;
    }
    if (!openApi.isMobileQQSupportApi("pay")) {
      Toast.makeText(activity, "安装的QQ不支持支付功能", Toast.LENGTH_SHORT).show();
      this.result?.error("QQ_NOT_SUPPORT_PAY", "安装的QQ不支持支付功能", null);
      return;
    }
    val req = PayApi()
    req.appId = data["appId"]?: appId
    // Post-increment means the first payment uses serial 1, the next uses 2, and so on for the
    // plugin's lifetime; the counter is never reset.
    req.serialNumber = paySerial++.toString()
    // The callback scheme always uses the fixed appId, even when data supplies a different appId
    // for the request.
    req.callbackScheme = "qwallet${appId}"
    req.tokenId = tokenId

    req.pubAcc =  data["pubAcc"]?: ""
    req.pubAccHint = data["pubAccHint"]?: ""
    // nonce falls back to milliseconds while timeStamp is in seconds. For example, at
    // 1700000000123 ms the nonce is "1700000000123" and timeStamp is 1700000000.
    req.nonce = data["nonce"] ?: System.currentTimeMillis().toString()
    req.timeStamp = System.currentTimeMillis() / 1000;

    req.bargainorId = data["bargainorId"]
    req.sig = data["sig"]
    req.sigType = data["sigType"]

    // When checkParams fails, nothing is sent and Flutter gets an error.
    if (req.checkParams()) {
      openApi.execApi(req);
    } else {
      this.result?.error("QQ_PARAMS_INVALID", "QQ支付参数有误", null);
    }
  }

  /**
   * The listener is registered before the request is sent. Code "0000" maps to {code: 4001}, and
   * any other code, including null, maps to {code: 4002} with no data.
   */
  private fun startUnionPayPrepay(orderinfo: String?) {
    val manager: f_2 = f_2.a(activity)
    val request = g_2()
    request.b = "02"
    request.a = orderinfo
    manager.a(object : e_2 {
      override fun a(code: String?, msg: String?) {
        if (code == "0000") {
          Log.d(TAG, "ali pay result")
          result?.success(hashMapOf("code" to 4001))
        } else {
          result?.success(hashMapOf("code" to 4002))
        }
      }
    })

    manager.a(request)
  }

  /**
   * Unlike startUnionPayPrepay, this path sets b to "01" and its listener never answers the stored
   * result.
   */
  private fun startUnionPay(prepay: String?) {
    val manager: f_2 = f_2.a(activity)
    val request = g_2()
    request.b = "01"
    request.a = prepay
    // 回调结果不做处理
    manager.a(e_2 { code, _ -> code == "0000" })
    manager.a(request)
  }

  /**
   * Only the channel is detached; activity and result keep their values.
   */
  private fun teardownChannel() {
    channel?.setMethodCallHandler(null)
    channel = null
  }

  companion object {

    private const val CHANNEL_NAME = "dradador.cn/pay"

    const val MSG_ALI_PAY = 11
    private const val TAG = "PayPlugin"

    /**
     * Builds the plugin without setupChannel, so flutterPluginBinding and the channel field stay
     * null while activity comes straight from the registrar.
     */
    @Suppress("deprecation")
    @JvmStatic
    fun registerWith(registry: Registrar) {
      val channel = MethodChannel(registry.messenger(), CHANNEL_NAME)
      val plugin = PayPlugin()
      plugin.activity = registry.activity()
      channel.setMethodCallHandler(plugin)
    }
  }
}
