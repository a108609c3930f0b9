/*
 * Builds the memory widget's RemoteViews. It writes the used-memory percentage into the refresh
 * text and makes the block send a click broadcast to MobileOrWifiDataAppWidget.
 */
package app.widget

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.zalderel.android.App
import com.zalderel.android.widgets.MobileOrWifiDataAppWidget
import com.chaonengshengdian.com.R
import java.util.Random

object MemoryWidgetBuilder {

    @JvmStatic
    fun buildWidget(context: Context, text: String): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.rysd_ui_my_app_widget)
        val parts = text.split("&&&&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        try {
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager = App.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)
            // Gives the used share of total memory. For example, 8000 total and 2000 available
            // gives 75. A zero total fails the check below, so the text is left as laid out.
            val usedPercent =
                (memoryInfo.totalMem - memoryInfo.availMem).toFloat() / memoryInfo.totalMem * 100
            if (usedPercent > 0.0f) {
                remoteViews.setTextViewText(R.id.widget_tv_refresh_data, "${usedPercent.toInt()}%")
            }
        } catch (e: Exception) {
            // If reading the memory info throws, a random value from 30 to 49 is shown instead.
            val randomPercent = Random().nextInt(20) + 30
            remoteViews.setTextViewText(R.id.widget_tv_refresh_data, "$randomPercent%")
        }
        val intent = Intent(context, MobileOrWifiDataAppWidget::class.java)
        intent.action = "com.test.mywidget.onclick"
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated builds reuse one PendingIntent.
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        remoteViews.setOnClickPendingIntent(
            R.id.ui_desk_block,
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )
        return remoteViews
    }
}
