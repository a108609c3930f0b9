/*
 * Rebuilds every placed widget from MemoryWidgetBuilder on each update. On its own click broadcast
 * it posts an AppWidgetBean to RxBus and then asks WidgetsService to refresh, so the bus post
 * happens even when the service cannot start.
 */
package com.zalderel.android.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import app.core.RxBus
import app.widget.MemoryWidgetBuilder
import com.zalderel.android.bean.AppWidgetBean

/**
 * Home screen widget showing memory in use. A tap posts AppWidgetBean on RxBus and starts
 * WidgetsService, which refreshes the widget when a network is connected.
 */
class MobileOrWifiDataAppWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Every id gets the same view, built with an empty second argument; an empty id array
            // updates nothing.
            appWidgetManager.updateAppWidget(appWidgetId, MemoryWidgetBuilder.buildWidget(context, ""))
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Called first so the standard widget broadcasts still reach onUpdate; only the click
        // action below adds work.
        super.onReceive(context, intent)
        if (intent.action == "com.test.mywidget.onclick") {
            RxBus.subject.onNext(AppWidgetBean())
            try {
                context.startService(Intent(context, WidgetsService::class.java))
            } catch (e: IllegalStateException) {
                // Background start not allowed right now; the next onUpdate refreshes the widget.
                Log.w("MobileOrWifiDataAppWidget", "WidgetsService not started: " + e.message)
            }
        }
    }
}
