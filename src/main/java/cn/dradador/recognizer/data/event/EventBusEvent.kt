package cn.dradador.recognizer.data.event

/**
 * 通过 EventBus 发送的事件，code 4001 支付成功，4002 支付失败（data 为提示信息）
 */
class EventBusEvent(val code: Int, val data: Any?)
