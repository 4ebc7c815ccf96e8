// Stand-in for IRecyclerView (com.aspsine:irecyclerview): a refresh header view that implements this
// follows the pull (to drive its animation).
package com.aspsine.irecyclerview;

public interface RefreshTrigger {
    /** The header is shown offset pixels tall; headerHeight is the height that starts a refresh. */
    void onMove(int offset, int headerHeight);

    /** The refresh has started and the header stays open until setRefreshing(false). */
    void onRefresh();

    /** The header has closed again. */
    void onReset();
}
