/*
 * Reacts to the WRITE_SETTINGS request for a chosen power mode. Once granted, it marks the mode
 * selected, starts loading the reward ad and opens a full-screen, non-cancelable dialog describing
 * the switch. The dialog's views are stored on the fragment, and its close and confirm buttons
 * call dismissRewardDialog and showRewardVideo. A new dialog is built only when none is showing,
 * and denial does nothing.
 */
package app.power.fragment

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.AppState
import app.ads.video.RewardVideoState
import app.common.CommonUtils
import lib.permission.PermissionListener
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import com.zalderel.android.widget.ShimmerLayout
import com.chaonengshengdian.com.R

class PowerModePermissionCallback(
    private val owner: PowerSaveFragment,
    private val position: Int,
    private val item: ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo,
) : PermissionListener {

    /**
     * allGranted is not checked, so reaching this callback alone leads to the switch dialog.
     */
    override fun onPermissionGranted(permissions: List<String>, allGranted: Boolean) {
        owner.modeItems[position].isSelected = true
        owner.loadRewardAd()
        var description = ""
        val modeTitle = item.title
        // For a title outside these four, jumpTarget keeps its earlier value and description stays
        // empty, so the dialog names the previous target.
        when (modeTitle) {
            "初始模式" -> {
                owner.jumpTarget = "初始模式"
                description = CommonUtils.join(CommonUtils.prefix("切换至"), owner.jumpTarget, "模式")
            }

            "常规模式" -> {
                owner.jumpTarget = "常规模式"
                description = CommonUtils.join(CommonUtils.prefix("切换至"), owner.jumpTarget, "模式后可降低20%耗电")
            }

            "睡眠模式" -> {
                owner.jumpTarget = "睡眠模式"
                description = CommonUtils.join(CommonUtils.prefix("切换至"), owner.jumpTarget, "模式后可降低30%耗电")
            }

            "超长待机" -> {
                owner.jumpTarget = "超长待机"
                description = CommonUtils.join(CommonUtils.prefix("切换至"), owner.jumpTarget, "模式后可降低50%耗电")
            }
        }
        val title = CommonUtils.join(CommonUtils.prefix("即将切换至"), owner.jumpTarget, "模式")
        val jumpTarget = owner.jumpTarget

        val currentDialog = owner.rewardDialog
        // While a dialog is already showing, a grant only updates the selection and ad loading.
        // pendingMode and the existing dialog text stay unchanged.
        if (currentDialog == null || currentDialog.isShowing.not()) {
            val dialog = Dialog(owner.requireActivity(), R.style.MyDialog)
            owner.rewardDialog = dialog
            owner.pendingMode = jumpTarget
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(R.layout.rysd_ui_dialog_first_jilivoid)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            (dialog.findViewById<View?>(R.id.dialog_iv_type_icon) as ImageView?)?.setImageResource(R.mipmap.jilivideohead)
            (dialog.findViewById<View?>(R.id.tv_des_title) as TextView?)?.text = title
            (dialog.findViewById<View?>(R.id.tv_des) as TextView?)?.text = description
            // These views are kept on the fragment so they stay reachable after this callback
            // returns.
            owner.confirmButton = dialog.findViewById<View?>(R.id.rl_show_animation) as ShimmerLayout?
            owner.bottomLayout = dialog.findViewById<View?>(R.id.rl_install_show) as RelativeLayout?
            owner.confirmText = dialog.findViewById<View?>(R.id.tv_bt) as TextView?
            val closeIcon = dialog.findViewById<View?>(R.id.iv_dislike) as ImageView?
            owner.closeIcon = closeIcon
            closeIcon?.visibility = View.VISIBLE
            val rewardAd = RewardVideoState.rewardAd
            // While the reward video is not ready yet, the confirm button stays disabled
            if (rewardAd?.mediationManager?.isReady != true && AppState.adEnabled) {
                owner.confirmText?.text = "加载中"
                owner.confirmButton?.isEnabled = false
            } else {
                // With ads disabled, or with the ad already ready, the button is enabled at once
                // and given the green background.
                owner.confirmText?.text = "确认切换"
                owner.confirmButton?.isEnabled = true
                owner.confirmButton?.setBackgroundResource(R.drawable.bg_gradient_leep_green)
            }
            closeIcon?.setOnClickListener { view -> owner.dismissRewardDialog(view) }
            owner.confirmButton?.setOnClickListener { view -> owner.showRewardVideo(view) }
            // Showing a dialog on a finishing activity can throw, so it is skipped. The dialog is
            // still stored in rewardDialog.
            if (owner.requireActivity().isFinishing.not()) {
                dialog.show()
            }
        }
    }

    override fun onPermissionDenied(permissions: List<String>, doNotAskAgain: Boolean) {
    }
}
