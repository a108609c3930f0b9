package com.zalderel.android.view.activity

import android.view.View
import android.widget.TextView
import com.chaonengshengdian.com.R
import com.zalderel.android.base.BaseActivity
import com.zalderel.android.widget.CommonHeaderView

/**
 * 个人中心：应用名称与版本号
 */
class PersonalCenterCNSDActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.rysd_ui_activity_personal_center

    override fun initView() {
        findViewById<CommonHeaderView>(R.id.header_personal).clickListener = View.OnClickListener { finish() }
        findViewById<TextView>(R.id.tv_app_name).text = applicationInfo.loadLabel(packageManager)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_app_version).text = "版本 $versionName"
    }
}
