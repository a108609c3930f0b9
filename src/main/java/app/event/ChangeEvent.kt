package app.event

/**
 * EventBus 消息：电池信息已刷新
 */
class ChangeEvent(val type: Int, val value: Int)
