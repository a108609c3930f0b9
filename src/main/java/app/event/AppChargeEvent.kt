package app.event

/**
 * EventBus 消息：充电信息变化
 */
class AppChargeEvent
