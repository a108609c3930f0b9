package base.app.core.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast

/**
 * A long toast whose view is the inflated layoutId.
 */
class ToastWrapper(context: Context, layoutId: Int) {
    @JvmField
    val toast: Toast = Toast(context)

    init {
        @Suppress("DEPRECATION")
        toast.view = LayoutInflater.from(context).inflate(layoutId, null)
        toast.duration = Toast.LENGTH_LONG
    }

    fun cancel() {
        toast.cancel()
    }
}
