/*
 * BaseQuickAdapter for the usage rows built from rysd_ui_item_usage. convert fills the icon, title
 * and value. Item clicks from the base adapter are passed on to onEntryClick together with the
 * tapped row's item.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chaonengshengdian.com.R
import com.zalderel.android.bean.ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo
import unnamed.ItemClickHandler

/**
 * The usage / battery detail rows: icon, title and value. A tapped row goes to onEntryClick.
 */
class UsageListView(list: MutableList<ElectricityUsageDetailsTwo>) :
    BaseQuickAdapter<ElectricityUsageDetailsTwo, BaseViewHolder>(R.layout.rysd_ui_item_usage, list) {

    interface UsageItemListener {
        fun onItemClick(item: ElectricityUsageDetailsTwo)
    }

    var onEntryClick: UsageItemListener? = null

    init {
        // The position comes from the base adapter's item-click callback; nothing happens while
        // onEntryClick is null.
        setOnItemClickListener { _, _, position -> onEntryClick?.onItemClick(getItem(position)) }
    }

    /** Row taps go through ItemClickHandler, which hands them to the item-click listener. */
    override fun bindViewClickListener(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.setOnClickListener(ItemClickHandler(1, this, viewHolder))
    }

    /**
     * Runs on every bind and only sets the three views, so a row keeps no state of its own between
     * binds.
     */
    override fun convert(holder: BaseViewHolder, item: ElectricityUsageDetailsTwo) {
        holder.setImageDrawable(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_value, item.value)
    }
}
