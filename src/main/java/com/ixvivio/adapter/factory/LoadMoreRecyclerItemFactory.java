/*
 * Supplies the footer row a recycler list shows while more data loads. The factory is built with
 * the load-more listener, keeps an end text, and hands that text to each row it creates. Each row
 * inflates the load-more layout, finds a progress bar, a message text and an error text, and
 * switches between three states by visibility alone. Loading shows the progress bar and the
 * message, error shows only the error text, which is also returned as the retry view, and end
 * shows the message holding the end text.
 */
package com.ixvivio.adapter.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.R;

import me.xiaopan.assemblyadapter.AbstractLoadMoreRecyclerItemFactory;
import me.xiaopan.assemblyadapter.OnRecyclerLoadMoreListener;

/**
 * 加载更多的provider
 */
public class LoadMoreRecyclerItemFactory extends AbstractLoadMoreRecyclerItemFactory {
    /**
     * Read only when a row is created, so setEndText must come before rows are built; rows made
     * earlier keep the value they were given.
     */
    private String endText;

    public LoadMoreRecyclerItemFactory(OnRecyclerLoadMoreListener eventListener) {
        super(eventListener);
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    @Override
    public AbstractLoadMoreRecyclerItemFactory.AbstractLoadMoreRecyclerItem createAssemblyItem(ViewGroup parent) {
        return new LoadMoreListItem(parent, this, endText);
    }

    public static class LoadMoreListItem extends AbstractLoadMoreRecyclerItem {
        private String endText;
        private ProgressBar progressBar;
        private TextView messageTextView;
        private TextView errorTextView;

        protected LoadMoreListItem(ViewGroup parent, LoadMoreRecyclerItemFactory itemFactory, String endText) {
            // attachToRoot is false so the recycler, not this call, adds the row to its parent.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false), itemFactory);
            this.endText = endText;
        }

        @Override
        public void onFindViews(View convertView) {
            progressBar = (ProgressBar) convertView.findViewById(R.id.progress_loadMoreListItem_progress);
            messageTextView = (TextView) convertView.findViewById(R.id.text_loadMoreListItem_message);
            errorTextView = (TextView) convertView.findViewById(R.id.text_loadMoreListItem_error);
        }

        @Override
        public View getErrorRetryView() {
            return errorTextView;
        }

        @Override
        public void showLoading() {
            // The message view keeps whatever text it last had, because only showEnd sets it.
            progressBar.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }

        @Override
        public void showErrorRetry() {
            progressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showEnd() {
            // The end shows endText in the message view; the retry text stays hidden.
            progressBar.setVisibility(View.GONE);
            // endText is null here if setEndText was never called before this row was made.
            messageTextView.setText(endText);
            messageTextView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }
    }
}
