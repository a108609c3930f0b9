/*
 * Handles a tap on a power-mode row. It clears the selection flag on every mode item. For each
 * item whose title equals the tapped one, it records the tapped item and requests WRITE_SETTINGS,
 * handing the matched index to PowerModePermissionCallback.
 */
package app.power.fragment

import app.ui.adapter.OnItemClickListener
import com.zalderel.android.bean.ElectricityUsageDetailsBean
import lib.permission.PermissionRequest

class PowerModeItemClickListener(private val owner: PowerSaveFragment) :
    OnItemClickListener {

    override fun onItemClicked(position: Int, data: Any) {
        val item = data as ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo
        // Reset first so selectedItem stays null when no title matches.
        owner.selectedItem = null
        val modeList = owner.modeItems
        val modeCount = modeList.size
        var index = 0
        while (index < modeCount) {
            val current = modeList[index]
            current.isSelected = false
            if (item.title == modeList[index].title) {
                owner.selectedItem = item
                val request = PermissionRequest(owner.requireActivity())
                request.addPermission("android.permission.WRITE_SETTINGS")
                request.request(PowerModePermissionCallback(owner, index, item))
            }
            index++
        }
    }
}
