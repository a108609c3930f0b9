package com.zalderel.android.bean

/**
 * RxBus 消息：WidgetsService 每次启动时检查得到的网络类型（见 NetworkTypeUtils.getNetworkType）
 */
class NetworkTimingTaskBean(val type: String)
