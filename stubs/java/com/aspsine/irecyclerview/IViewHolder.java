// Stand-in for IRecyclerView (com.aspsine:irecyclerview): view holder of an adapter given to setIAdapter.
package com.aspsine.irecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class IViewHolder extends RecyclerView.ViewHolder {

    public IViewHolder(View itemView) {
        super(itemView);
    }

    /** Position in the app's own adapter, without the wrapper's leading rows. */
    public final int getIAdapterPosition() {
        int position = getAbsoluteAdapterPosition();
        return position == RecyclerView.NO_POSITION ? position : position - WrapperAdapter.LEADING_ITEMS;
    }
}
