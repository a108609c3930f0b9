package app.event

/**
 * EventBus 消息：广告关闭后要去的页签
 */
class TabSwitchEvent(val tab: String)
