package app.ui.page

import android.content.Intent
import android.net.Uri
import app.adapter.UsageListView
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import com.zalderel.android.view.activity.PowerConsumptionDetectionCNSDActivity

class AppDetailsOpener(private val activity: PowerConsumptionDetectionCNSDActivity)  : UsageListView.UsageItemListener{
    override fun onItemClick(t: ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo) {
        // Opens the system app-info screen for the tapped package. NEW_TASK lets it start in its
        // own task.
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        localIntent.data = Uri.fromParts("package", t.packageName, null)
        activity.startActivity(localIntent)
    }
}
