/*
 * Stand-in for the AssemblyAdapter library (not served by any registry): the load-more footer.
 * Shown, it asks its listener for the next page once; a failure shows the retry view, whose click
 * asks again.
 */
package me.xiaopan.assemblyadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractLoadMoreRecyclerItemFactory extends AssemblyRecyclerItemFactory<AbstractLoadMoreRecyclerItemFactory.AbstractLoadMoreRecyclerItem> {
    final OnRecyclerLoadMoreListener eventListener;
    boolean loadMoreRunning;
    boolean loadMoreFailed;

    public AbstractLoadMoreRecyclerItemFactory(OnRecyclerLoadMoreListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public boolean isTarget(Object data) {
        return false;
    }

    @Override
    public abstract AbstractLoadMoreRecyclerItem createAssemblyItem(ViewGroup parent);

    public abstract static class AbstractLoadMoreRecyclerItem extends AssemblyRecyclerItem<Object, AbstractLoadMoreRecyclerItemFactory> {

        public AbstractLoadMoreRecyclerItem(View convertView, AbstractLoadMoreRecyclerItemFactory itemFactory) {
            super(convertView, itemFactory);
        }

        public abstract View getErrorRetryView();

        public abstract void showLoading();

        public abstract void showErrorRetry();

        /**
         * This stub never calls showEnd, so the footer only ever shows loading or retry; the
         * library calls it to show that no more data is to come.
         */
        public abstract void showEnd();

        @Override
        protected void onConfigViews(Context context) {
            getErrorRetryView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemFactory().loadMoreFailed) {
                        getItemFactory().loadMoreFailed = false;
                        onSetData(getAdapterPosition(), null);
                    }
                }
            });
        }

        @Override
        protected void onSetData(int position, Object data) {
            AbstractLoadMoreRecyclerItemFactory factory = getItemFactory();
            if (factory.loadMoreFailed) {
                showErrorRetry();
            } else {
                showLoading();
                if (!factory.loadMoreRunning) {
                    factory.loadMoreRunning = true;
                    factory.eventListener.onLoadMore(factory.adapter);
                }
            }
        }
    }
}
