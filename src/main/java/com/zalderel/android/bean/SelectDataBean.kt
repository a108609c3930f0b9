package com.zalderel.android.bean

/**
 * 设置弹窗的一个选项：id 为取值（亮度/音量百分比、熄屏秒数，-1 为自动/关闭），title 为显示文字
 */
class SelectDataBean(val id: Int, val title: String)
