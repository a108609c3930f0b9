/*
 * Handles a view click in one of two ways, chosen by a type code fixed at construction, after
 * reading the holder's current adapter position. Type 1 passes the click to the adapter's
 * registered item-click listener.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public final class ItemClickHandler implements View.OnClickListener{

    /**
     * Chooses the branch in onClick; only 0 and 1 are handled.
     */
    public final int type;
    public final Object adapter;
    /**
     * Kept as Object and cast on each click, so it must be a BaseViewHolder, and for type 1 the
     * adapter must be a BaseQuickAdapter.
     */
    public final Object holder;

    public ItemClickHandler(int type, Object adapter, Object holder) {
        this.type = type;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                final int position = ((BaseViewHolder) this.holder).getAdapterPosition();
                // No position means the holder is no longer bound to an item, so the click does
                // nothing.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Item clicks are not dispatched to a listener here.
                break;
            }
            case 1: {
                final int position = ((BaseViewHolder) this.holder).getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                com.chad.library.adapter.base.BaseQuickAdapter<?, ?> qa = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) adapter);
                com.chad.library.adapter.base.listener.OnItemClickListener listener = qa.getOnItemClickListener();
                // If no listener is registered, the click is dropped.
                if (listener != null) {
                    listener.onItemClick(qa, view, position);
                }
                break;
            }
            default:
                // Any other type throws on every click.
                throw new NullPointerException();
        }
    }
}
