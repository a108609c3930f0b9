/*
 * RecyclerView adapter for the power-saving mode rows. Each bind copies the icon, title and value
 * from an ElectricityUsageDetailsTwo and shows iv_select only when isSelected is true. Taps go to
 * the optional OnItemClickListener. The adapter never changes a selection itself, so the caller
 * must update isSelected and then redraw.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.OnItemClickListener
import com.chaonengshengdian.com.R
import com.zalderel.android.bean.ElectricityUsageDetailsBean.ElectricityUsageDetailsTwo

/**
 * The power-saving modes: icon, title, description, and a mark on the selected one.
 */
class PowerModeAdapter(
    private val context: Context,
    private val layoutId: Int,
    private var list: List<ElectricityUsageDetailsTwo>
) : RecyclerView.Adapter<PowerModeAdapter.Holder>() {

    private var listener: OnItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val title: TextView = view.findViewById(R.id.tv_title)
        val value: TextView = view.findViewById(R.id.tv_value)
        val select: ImageView = view.findViewById(R.id.iv_select)
    }

    /** Shows list from now on; call notifyDataSetChanged to redraw. */
    fun setData(list: List<ElectricityUsageDetailsTwo>) {
        this.list = list
    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.icon.setImageDrawable(item.icon)
        holder.title.text = item.title
        holder.value.text = item.value
        // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows line
        // up.
        holder.select.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Looked up at tap time so the index matches the current list after inserts or moves;
            // a tap on a row being removed (NO_POSITION) is dropped.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener?.onItemClicked(pos, list[pos])
        }
    }

    override fun getItemCount(): Int = list.size
}
