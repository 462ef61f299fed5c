/*
 * Receives WeChat's payment result as an intent and hands it to the WeChat SDK, which calls
 * onResp. A pay response becomes an EventBusEvent: 4001 with true on success, or 4002 with a
 * cancel text or a failure text. The activity finishes after every response.
 */
package cn.dradador.recognizer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.dradador.recognizer.data.event.EventBusEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付结果回调，结果通过 EventBus 交给 PayPlugin
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

  private lateinit var api: IWXAPI

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // api must be set before handleIntent, since onNewIntent also reads it.
    api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
    // An intent the SDK does not handle closes the activity at once, without posting any event.
    if (!api.handleIntent(intent, this)) {
      finish()
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent makes getIntent return the newest intent, not the one the activity was created
    // with.
    setIntent(intent)
    api.handleIntent(intent, this)
  }

  /**
   * Requests that come in from WeChat are accepted and ignored.
   */
  override fun onReq(req: BaseReq) {
  }

  override fun onResp(resp: BaseResp) {
    // Responses of any other type post nothing but still finish the activity.
    if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
      if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
        EventBus.getDefault().post(EventBusEvent(4001, true))
      } else {
        // A user cancel gets its own text. Every other non-OK code shares a single failure text.
        val message = if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "支付已取消" else "支付失败"
        EventBus.getDefault().post(EventBusEvent(4002, message))
      }
    }
    finish()
  }
}
