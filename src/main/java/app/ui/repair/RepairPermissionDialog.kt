/*
 * Shows a fullscreen permission-repair dialog with a translucent status bar, laid out in onCreate.
 * Clicking the a8f view, pressing back and an animation ending all close it through super.dismiss
 * inside a try that discards any exception. The public dismiss does the same, so closing never
 * throws out of these paths.
 */
package app.ui.repair

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.chaonengshengdian.com.R

/**
 * 修复权限提示弹窗
 */

class RepairPermissionDialog constructor(context: Context, flag: Boolean) : Dialog(
    context,
    R.style.Dialog_Fullscreen
), View.OnClickListener, Animator.AnimatorListener {

    /**
     * lateinit: assigned in onCreate from the a8c view, so reading it before onCreate throws.
     */
    lateinit var contentLayout: RelativeLayout

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun onClick(view: View?) {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rysd_ui_dialog_permission_repair_qlj)
        val window = window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // 半透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        this.contentLayout = findViewById(R.id.a8c)
        findViewById<View>(R.id.a8f).setOnClickListener(this)
    }

    override fun onBackPressed() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


}
