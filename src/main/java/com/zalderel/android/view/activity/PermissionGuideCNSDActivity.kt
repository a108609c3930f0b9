/*
 * Shows a guide screen whose content depends on an integer type passed as an intent extra. Callers
 * start it through the companion startActivity, which puts that extra. onCreate reads the extra
 * and, for types 2, 3 and 4, rewrites the app icon visibility, the two tip texts and sometimes the
 * title; any other value leaves the layout as inflated. initView makes a background tap close the
 * screen and starts the guide animation looping. Every view lookup goes through findViewCached,
 * which memoizes views by id.
 */
package com.zalderel.android.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalderel.android.R.id
import com.zalderel.android.base.BaseActivity
import com.chaonengshengdian.com.R
import common.device.util.DeviceUtils

/**
 * @Description: 权限引导页面
 */
class PermissionGuideCNSDActivity : BaseActivity() {
    /**
     * Stays -1 when the launch intent has no type extra; only this activity can change it, but
     * other code may read it.
     */
    var type = 0
        private set
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun initView() {

        (findViewCached(id.layout_guide_bg) as ConstraintLayout).setOnClickListener {
            onBackgroundClick(
                this,
                it
            )
        }
        // The view's background must be an AnimationDrawable, or the cast on the next line throws
        // ClassCastException.
        val picAni = (findViewCached(id.iv_ani_permission) as ImageView).background
        val animationDrawable = picAni as AnimationDrawable
        //无限循环
        animationDrawable.isOneShot = false
        //默认开始
        animationDrawable.start()
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, PermissionGuideCNSDActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.rysd_ui_activity_permission_guide
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, which falls into the empty else branch.
        type = intent.getIntExtra("type", -1)
        Log.d("TAG", "onCreate: $type")
        when (type) {
            // When needsAppIconGuide() is true, the title view keeps its layout text; the app icon
            // shows and the two tips change.
            2 -> if (DeviceUtils.needsAppIconGuide()) {
                (findViewCached(id.iv_app_icon) as ImageView).visibility = View.VISIBLE
                (findViewCached(id.tv_guide_tip1) as TextView).text =
                    getString(R.string.permission_guide_tip1, getString(R.string.permission_guide_overlay))
                (findViewCached(id.tv_guide_tip2) as TextView).text =
                    getString(R.string.permission_guide_tip2, getString(R.string.permission_guide_overlay))
            } else {
                (findViewCached(id.iv_app_icon) as ImageView).visibility = View.GONE
                (findViewCached(id.tv_guide_tip1) as TextView).text =
                    getString(R.string.permission_guide_tip_find, getString(R.string.permission_guide_overlay))
                (findViewCached(id.tv_guide_tip2) as TextView).text =
                    getString(R.string.permission_guide_tip_open)
                (findViewCached(id.tv_permission_title) as TextView).text =
                    getString(R.string.permission_guide_overlay)
            }
            // Follows the same pattern as the non-icon branch of type 2 but uses the usage string,
            // and the icon is always hidden.
            3 -> {
                (findViewCached(id.iv_app_icon) as ImageView).visibility = View.GONE
                (findViewCached(id.tv_guide_tip1) as TextView).text =
                    getString(R.string.permission_guide_tip_find, getString(R.string.permission_guide_usage))
                (findViewCached(id.tv_guide_tip2) as TextView).text =
                    getString(R.string.permission_guide_tip_open)
                (findViewCached(id.tv_permission_title) as TextView).text =
                    getString(R.string.permission_guide_usage)
            }
            // Shows the app icon, fills the first tip with the notify string and puts the app_name
            // string in the title.
            4 -> {
                (findViewCached(id.iv_app_icon) as ImageView).visibility = View.VISIBLE
                (findViewCached(id.tv_guide_tip1) as TextView).text =
                    getString(R.string.permission_guide_tip_find, getString(R.string.permission_guide_tip_notify))
                (findViewCached(id.tv_guide_tip2) as TextView).text =
                    getString(R.string.permission_guide_tip_open)
                (findViewCached(id.tv_permission_title) as TextView).text =
                    getString(com.qq.e.R.string.app_name)
            }
            else -> {
            }
        }
    }

    /**
     * Stores a view only when findViewById finds one. The return inside getOrPut leaves the
     * function with null before anything is put, so a missing id is looked up again on every call.
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

}

/**
 * Any tap on the guide background just finishes the activity; the view argument is not used.
 */
private fun onBackgroundClick(activity: PermissionGuideCNSDActivity, view: View) {
    activity.finish()
}
