/*
 * Opens the system app-details settings screen for the package of a tapped usage-list item.
 */
package app.ui.page

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.adapter.UsageListView
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import com.zalderel.android.view.activity.PowerConsumptionDetectionCNSDActivity

class AppDetailsOpener(private val activity: PowerConsumptionDetectionCNSDActivity)  : UsageListView.UsageItemListener{
    override fun onItemClick(item: ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo) {
        val intent = Intent()
        // Set so the settings screen starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package: URI selects which app's details the settings screen shows.
        intent.data = Uri.fromParts("package", item.packageName, null)
        activity.startActivity(intent)
    }
}
