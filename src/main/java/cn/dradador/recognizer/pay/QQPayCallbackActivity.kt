/*
 * Receives the QQ wallet's payment result, which arrives as an intent addressed to this activity.
 * The intent is handed to the SDK, which calls onOpenResponse. A pay response becomes an
 * EventBusEvent: 4001 with true on success, or 4002 with a message otherwise. The activity then
 * finishes whatever the outcome.
 */
package cn.dradador.recognizer.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.dradador.recognizer.data.event.EventBusEvent
import com.tencent.mobileqq.openpay.api.IOpenApi
import com.tencent.mobileqq.openpay.api.IOpenApiListener
import com.tencent.mobileqq.openpay.api.OpenApiFactory
import com.tencent.mobileqq.openpay.data.base.BaseResponse
import com.tencent.mobileqq.openpay.data.pay.PayResponse
import org.greenrobot.eventbus.EventBus

/**
 * QQ钱包支付结果回调（scheme: qwallet + QQ appId），结果通过 EventBus 交给 PayPlugin
 */
class QQPayCallbackActivity : Activity(), IOpenApiListener {

  private lateinit var openApi: IOpenApi

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // openApi is created before handleIntent is first called, and onNewIntent relies on it having
    // been set here.
    openApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID")
    // An intent that the SDK does not handle closes the activity at once, without posting any
    // event.
    if (!openApi.handleIntent(intent, this)) {
      finish()
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent makes getIntent return the newest intent, not the one that first created the
    // activity.
    setIntent(intent)
    openApi.handleIntent(intent, this)
  }

  override fun onOpenResponse(response: BaseResponse) {
    // Responses that are not payments post nothing, but still reach the finish below.
    if (response is PayResponse) {
      if (response.isSuccess) {
        EventBus.getDefault().post(EventBusEvent(4001, true))
      } else {
        // When the SDK gives no retMsg, a fixed failure text is sent instead, so data is never
        // null for 4002.
        EventBus.getDefault().post(EventBusEvent(4002, response.retMsg ?: "支付失败"))
      }
    }
    finish()
  }
}
