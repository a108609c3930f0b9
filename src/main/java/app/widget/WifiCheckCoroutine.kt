package app.widget

import com.zalderel.android.App
import com.zalderel.android.bean.NetworkTimingTaskBean
import com.zalderel.android.widgets.WidgetsService
import app.core.NetworkTypeUtils
import app.core.RxBus

/**
 * Publishes the current network type and notifies the service when a network is connected.
 */
internal fun WidgetsService.checkWifi() {
    try {
        val networkType = NetworkTypeUtils.getNetworkType(App.application)
        // Subscribers get every type, including unconnected ones. onNetworkConnected runs only for
        // the five listed types.
        RxBus.subject.onNext(NetworkTimingTaskBean(networkType))
        when (networkType) {
            "WIFI", "2G", "3G", "4G", "5G" -> {
                onNetworkConnected()
            }
        }
    } catch (e: Exception) {
        // Any exception ends the check quietly.
        return
    }
}
