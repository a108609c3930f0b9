// Stands in for the popup library XPopup's com.lxj.xpopup.core.BasePopupView, not served. Members keep
// the names the callers use: q() builds the content, n() runs once after it, o() after each show,
// e() dismisses.
package com.lxj.xpopup.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import l.o.b.c.g_2
import l.o.b.d.e as Status

/**
 * A popup holding the layout of getImplLayoutId(). It is shown in a Dialog of its own, or in the
 * activity's content view when popupInfo.L is set.
 */
abstract class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo: g_2? = null
    var popupStatus = Status.Dismiss
    var dialog: Dialog? = null
        private set
    val activity: Activity? = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
        .firstOrNull { it is Activity } as Activity?
    private var created = false

    protected open val contentGravity: Int
        get() = Gravity.CENTER

    abstract fun getImplLayoutId(): Int

    /** Builds the content: the implementation layout is inflated into this view. */
    open fun q() {
        val content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
        (content.layoutParams as LayoutParams).gravity = contentGravity
        // Taps on the content must not reach this view, which dismisses on a tap outside.
        content.isClickable = true
        addView(content)
    }

    /** Runs once, after q() has built the content. */
    open fun n() {
    }

    /** Runs after each show. */
    open fun o() {
        popupStatus = Status.Show
    }

    /**
     * Shows at once with no show animation, unlike XPopup, so popupStatus goes from Showing
     * straight to Show within this call.
     */
    internal fun show() {
        val act = activity ?: return
        val info = popupInfo ?: return
        if (act.isFinishing) return
        popupStatus = Status.Showing
        if (!created) {
            q()
            n()
            created = true
        }
        if (info.L) {
            if (parent == null) {
                act.findViewById<ViewGroup>(android.R.id.content)!!
                    .addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            }
            setBackgroundColor(if (info.c) 0x80000000.toInt() else Color.TRANSPARENT)
            setOnClickListener { if (popupInfo?.b == true) e() }
        } else {
            // A plain Dialog that wraps its content's height, unlike XPopup's own full-screen
            // dialog.
            val d = dialog ?: Dialog(act).also {
                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setContentView(this)
                // A back press or an outside tap dismisses the Dialog without e().
                it.setOnDismissListener { dismissed() }
                dialog = it
            }
            d.setCancelable(info.a)
            d.setCanceledOnTouchOutside(info.b)
            d.show()
            d.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                it.setGravity(contentGravity)
                if (!info.c) it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        o()
    }

    /** Dismisses the popup. */
    open fun e() {
        // Removal is immediate, with no dismiss animation as XPopup plays, so the status reaches
        // Dismiss before this returns.
        if (popupStatus == Status.Dismiss || popupStatus == Status.Dismissing) return
        popupStatus = Status.Dismissing
        val d = dialog
        if (d != null) {
            d.dismiss()
        } else {
            (parent as? ViewGroup)?.removeView(this)
        }
        dismissed()
    }

    private fun dismissed() {
        if (popupStatus == Status.Dismiss) return
        popupStatus = Status.Dismiss
        if (popupInfo?.o == true) popupInfo = null
    }
}
