package app.event

/**
 * RxBus 消息：外网 IP 查询结果，type 1 为 IP，2 为该 IP 的信息
 */
data class IpInfoEvent(val type: Int, val value: String)
