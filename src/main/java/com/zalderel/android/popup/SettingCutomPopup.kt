/*
 * Shows a bottom popup that lists the entries of AppState.selectDataList in a RecyclerView and
 * passes a tapped entry to listener. AdapterFactory builds the adapter on its first access. The
 * override n attaches the click handler, and q binds the RecyclerView and refills the adapter from
 * a fresh copy of the shared list. Views are looked up once and then reused from viewCache.
 */
package com.zalderel.android.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppState
import app.adapter.PowerChargeAdapter
import com.zalderel.android.bean.SelectDataBean
import com.chaonengshengdian.com.R
import com.lxj.xpopup.core.BottomPopupView

class SettingCutomPopup(context: Context): BottomPopupView(context) {
    // 使用LinkedHashMap来保持插入顺序
    private val viewCache = mutableMapOf<Int, View>()

    // 自定义的 findViewById 方法
    private fun findCachedView(viewId: Int): View? {
        // Only found views are stored, so an id that is not in the layout is searched again on
        // every call.
        return viewCache[viewId] ?: findViewById<View>(viewId).also { view ->
            if (view != null) {
                viewCache[viewId] = view
            }
        }
    }
    private var dataList = ArrayList<SelectDataBean>()
    /**
     * lazy uses the factory as its initializer, so the adapter is built on first use with whatever
     * list dataList holds at that moment.
     */
    private val adapter by lazy(AdapterFactory(context, this))

    //将数据传给需要的地方
    fun interface OnItemSelectListener {
        fun onItemSelect(clickBean: SelectDataBean)
    }
    var listener: OnItemSelectListener? = null

    class AdapterFactory(private val context: Context, private val popup: SettingCutomPopup) : () -> PowerChargeAdapter {
        override fun invoke(): PowerChargeAdapter =
            PowerChargeAdapter(context, R.layout.rysd_ui_item_power_charge, popup.dataList)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.rysd_ui_popup_setting_power
    }


    override fun n() {
        adapter.setOnItemClickListener { position, item ->
            listener!!.onItemSelect(item as SelectDataBean)
        }
    }

    override fun o() {
        super.o()
    }

    override fun q() {
        super.q()
        (findCachedView(com.zalderel.android.R.id.power_recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (findCachedView(com.zalderel.android.R.id.power_recycler_view) as RecyclerView).adapter = adapter
        dataList.clear()
        // The copy means later changes to AppState.selectDataList do not show until q runs again.
        // The adapter was built with the earlier list object, so the new one is handed over
        // through setData.
        dataList = ArrayList(AppState.selectDataList)
        adapter.setData(dataList)
        adapter.notifyDataSetChanged()
    }


}
