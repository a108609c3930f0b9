package app.core

/**
 * 防重复点击：上次处理点击的时间
 */
object TimerState {
    var lastClickTime = 0L
}
