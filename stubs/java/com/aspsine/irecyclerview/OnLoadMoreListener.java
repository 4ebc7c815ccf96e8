// Stand-in for IRecyclerView (com.aspsine:irecyclerview): called when the load-more footer comes into view.
package com.aspsine.irecyclerview;

import android.view.View;

public interface OnLoadMoreListener {
    void onLoadMore(View loadMoreView);
}
