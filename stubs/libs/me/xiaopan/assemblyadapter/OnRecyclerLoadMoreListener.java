/*
 * Stand-in for the AssemblyAdapter library (not served by any registry): asked for the next page
 * when the load-more footer comes into view.
 */
package me.xiaopan.assemblyadapter;

public interface OnRecyclerLoadMoreListener {
    void onLoadMore(AssemblyRecyclerAdapter adapter);
}
