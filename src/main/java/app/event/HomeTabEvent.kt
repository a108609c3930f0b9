package app.event

/**
 * EventBus 消息：切换底部页签（1 第二页，2 第三页）
 */
class HomeTabEvent(val type: Int)
