/*
 * Started but never bound: each start runs checkWifi and stops, and onNetworkConnected rebuilds
 * all placed MobileOrWifiDataAppWidget views the way that widget's onUpdate does.
 */
package com.zalderel.android.widgets

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import app.widget.MemoryWidgetBuilder
import app.widget.checkWifi

/**
 * Each start checks the network (checkWifi) and then stops; a connected network refreshes every
 * placed widget.
 */
class WidgetsService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkWifi()
        // stopSelf(startId) stops only if this is the latest start, so a start that arrived
        // meanwhile keeps it running; START_NOT_STICKY means no restart after a kill.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    fun onNetworkConnected() {
        val manager = AppWidgetManager.getInstance(this)
        val ids = manager.getAppWidgetIds(ComponentName(this, MobileOrWifiDataAppWidget::class.java))
        for (id in ids) {
            manager.updateAppWidget(id, MemoryWidgetBuilder.buildWidget(this, ""))
        }
    }
}
