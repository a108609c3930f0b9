package com.zalderel.android.bean

/**
 * RxBus 消息：启动数据已就绪
 */
class ActiveBean
