package app.event

/**
 * RxBus 消息：电源接入(888)或断开(999)
 */
data class ChargeElectricityEvent(val code: Int)
