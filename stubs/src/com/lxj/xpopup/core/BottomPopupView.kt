// Stands in for the popup library XPopup's com.lxj.xpopup.core.BottomPopupView, not served.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** A popup whose content sits at the bottom of the screen. */
abstract class BottomPopupView(context: Context) : BasePopupView(context) {
    /**
     * No slide-up or drag-to-dismiss, unlike XPopup.
     */
    override val contentGravity: Int
        get() = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
}
