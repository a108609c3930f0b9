/*
 * Forwards each click to the header's clickListener as read at click time, and does nothing when
 * that listener is null.
 */
package app.ui.header

import android.view.View
import com.zalderel.android.widget.CommonHeaderView

class HeaderClickForwarder(private val header: CommonHeaderView) : View.OnClickListener {
    override fun onClick(view: View) {
        this.header.clickListener?.onClick(view)
    }
}
