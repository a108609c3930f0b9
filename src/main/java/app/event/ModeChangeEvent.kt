package app.event

import com.zalderel.android.bean.ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo

/**
 * EventBus 消息：省电模式已切换
 */
class ModeChangeEvent(val mode: ElectricityUsageDetailsTwo)
