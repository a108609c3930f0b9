package com.zalderel.android.bean

/**
 * RxBus 消息：桌面小部件被点击
 */
class AppWidgetBean
