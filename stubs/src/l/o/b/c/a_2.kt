// Stands in for the popup library XPopup's show task (obfuscated as l.o.b.c.a_2), not served.
package l.o.b.c

import com.lxj.xpopup.core.BasePopupView

/** Shows popup when run; callers post it to the main thread. */
class a_2(private val popup: BasePopupView) : Runnable {
    override fun run() {
        popup.show()
    }
}
