package com.zalderel.android.view.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ProgressBar
import app.AppState
import app.core.PreferenceHelper
import app.core.RxBus
import app.ui.page.SplashDelayTask
import app.ui.page.SplashEventObserver
import com.chaonengshengdian.com.R
import com.google.gson.Gson
import com.zalderel.android.base.BaseActivity
import com.zalderel.android.bean.ActiveBean
import com.zalderel.android.bean.StartRet
import com.zalderel.android.view.MainCNSDActivity
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Launcher: puts the start data into AppState, then SplashEventObserver opens the main screen after
 * the splash countdown or a second.
 */
class SplashCNSDActivity : BaseActivity() {
    val logTag = "SplashActivity"
    var delayTask: SplashDelayTask? = null
    private val eventObserver = SplashEventObserver(this)

    override fun getLayoutId() = R.layout.rysd_ui_activity_splash

    override fun initView() {
        RxBus.events.observeOn(AndroidSchedulers.mainThread()).subscribeWith(eventObserver)
        var startResponseData = PreferenceHelper.getInstance().getString("start_response_data")
        if (TextUtils.isEmpty(startResponseData)) startResponseData = MainCNSDActivity.START_DATA
        val startRet = Gson().fromJson(startResponseData, StartRet::class.java)
        AppState.adSwitch = startRet.adSwitch.orEmpty()
        AppState.isAdDelay = startRet.adDelay == "1"
        RxBus.subject.onNext(ActiveBean())
    }

    fun updateProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.splash_progress).progress = progress
    }

    fun navigateToMain() {
        if (isFinishing) return
        startActivity(Intent(this, MainCNSDActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        eventObserver.dispose()
        delayTask?.cancel()
        super.onDestroy()
    }
}
