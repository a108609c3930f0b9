package com.zalderel.android.bean

import android.graphics.drawable.Drawable

class ElectricityUsageDetailsBean {
    /**
     * 列表的一行：标题、数值文字、图标；应用行带包名，模式行带选中状态
     */
    class ElectricityUsageDetailsTwo(
        val title: String,
        val value: String,
        val icon: Drawable?,
        val packageName: String = "",
        var isSelected: Boolean = false
    )
}
