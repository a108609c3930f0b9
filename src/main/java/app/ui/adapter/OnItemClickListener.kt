package app.ui.adapter

/**
 * A tapped row of a list: its position and its item.
 */
fun interface OnItemClickListener {
    fun onItemClicked(position: Int, data: Any)
}
