/*
 * Shows a clock screen whose text view shows the current time as HH:mm:ss. The text is refreshed
 * each time handler receives a message whose what is 1. initView sets up the status bar and the
 * close button and starts a ClockTickThread that is given this activity. onDestroy drops pending
 * messages and interrupts that thread.
 */
package com.zalderel.android.view

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.ClockTickThread
import com.zalderel.android.base.BaseActivity
import com.chaonengshengdian.com.R
import lib.statusbar.StatusBarHelper

class ClockCNSDActivity: BaseActivity() {

    override fun getLayoutId() = R.layout.rysd_ui_activity_clock

    private val viewCache = mutableMapOf<Int, View>()

    private fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId).also { view ->
            if (view != null) {
                viewCache[viewId] = view
            }
        }
    }

    /**
     * The handler is bound to the main looper, so the text view is only touched on the UI thread,
     * whichever thread sends the message. Messages with other what values are ignored.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // HH is the 24-hour field, so 5 seconds past 9:05 in the evening shows as
                    // 21:05:05.
                    val currentTime = DateFormat.format("HH:mm:ss",System.currentTimeMillis())
                    (findCachedView(com.zalderel.android.R.id.tv_data) as TextView).text = currentTime
                }
            }
        }
    }

    private var clockThread: Thread? = null
    override fun initView() {
        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.setDarkFont(true, 0.2f)
        statusBarHelper.init()
        (findCachedView(com.zalderel.android.R.id.toolbar_close_iv) as ImageView).setOnClickListener { view ->
            finish()
        }
        //开始逻辑
        clockThread = ClockTickThread(this).also {
            it.start()
        }
    }

    override fun onDestroy() {
        //结束逻辑
        handler.removeCallbacksAndMessages(null)
        // Interrupting only signals the thread. clockThread stays null if initView never ran,
        // hence the null check.
        clockThread?.interrupt()
        super.onDestroy()
    }
}
