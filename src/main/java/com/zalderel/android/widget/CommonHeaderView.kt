package com.zalderel.android.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import app.ui.header.HeaderClickForwarder

/**
 * A page header: a back arrow and the title given as android:text. A tap on the arrow goes to
 * clickListener.
 */
class CommonHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var clickListener: OnClickListener? = null

    val backView: ImageView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        backView.setImageDrawable(
            AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        )
        backView.scaleType = ImageView.ScaleType.CENTER
        backView.setOnClickListener(HeaderClickForwarder(this))
        addView(backView, LayoutParams(size, size))
        val titleView = TextView(context)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setTextColor(0xFF222222.toInt())
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
