/*
 * RecyclerView adapter that inflates layoutId for each row and fills its tv_title from a
 * SelectDataBean. Taps go to an optional OnItemClickListener, together with the row's current
 * position and item.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.OnItemClickListener
import com.chaonengshengdian.com.R
import com.zalderel.android.bean.SelectDataBean

/**
 * The options of the settings popup: one title per row (tv_title of layoutId).
 */
class PowerChargeAdapter(
    private val context: Context,
    private val layoutId: Int,
    private var list: List<SelectDataBean>
) : RecyclerView.Adapter<PowerChargeAdapter.Holder>() {

    /**
     * Null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private var listener: OnItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
    }

    /** Shows list from now on; call notifyDataSetChanged to redraw. */
    fun setData(list: List<SelectDataBean>) {
        this.list = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        holder.itemView.setOnClickListener {
            // The position is read when the row is tapped, not when it is bound. A row shifted by
            // later inserts or moves therefore still reports its current index, and NO_POSITION (a
            // row being removed) drops the tap.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener?.onItemClicked(pos, list[pos])
        }
    }

    override fun getItemCount(): Int = list.size
}
