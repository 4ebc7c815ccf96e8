// Stand-in for IRecyclerView (com.aspsine:irecyclerview): called when a pull or setRefreshing(true) starts a refresh.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
