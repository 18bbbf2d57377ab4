/*
 * Stand-in for the AssemblyAdapter library (not served by any registry): a RecyclerView adapter
 * whose rows are made by the item factories that claim each data item, with an optional
 * load-more footer after the last item.
 */
package me.xiaopan.assemblyadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AssemblyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List dataList;
    private final List<AssemblyRecyclerItemFactory> itemFactoryList = new ArrayList<>();
    private AbstractLoadMoreRecyclerItemFactory loadMoreItemFactory;
    private boolean loadMoreEnabled;

    public AssemblyRecyclerAdapter(List dataList) {
        this.dataList = dataList != null ? new ArrayList(dataList) : new ArrayList();
    }

    /**
     * This stub accepts a factory at any time, while the library throws once the adapter has begun
     * to use its factory list.
     */
    public void addItemFactory(AssemblyRecyclerItemFactory itemFactory) {
        itemFactory.adapter = this;
        itemFactory.itemType = itemFactoryList.size();
        itemFactoryList.add(itemFactory);
    }

    public void enableLoadMore(AbstractLoadMoreRecyclerItemFactory loadMoreItemFactory) {
        loadMoreItemFactory.adapter = this;
        loadMoreItemFactory.itemType = -1;
        loadMoreItemFactory.loadMoreRunning = false;
        loadMoreItemFactory.loadMoreFailed = false;
        this.loadMoreItemFactory = loadMoreItemFactory;
        this.loadMoreEnabled = true;
        notifyDataSetChanged();
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
        notifyDataSetChanged();
    }

    /**
     * The page asked for has arrived: the footer may ask for the next one when shown again.
     */
    public void loadMoreFinished() {
        if (loadMoreItemFactory != null) {
            loadMoreItemFactory.loadMoreRunning = false;
            loadMoreItemFactory.loadMoreFailed = false;
        }
    }

    public void loadMoreFailed() {
        if (loadMoreItemFactory != null) {
            loadMoreItemFactory.loadMoreRunning = false;
            loadMoreItemFactory.loadMoreFailed = true;
            notifyDataSetChanged();
        }
    }

    public void append(List dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    private boolean isFooter(int position) {
        return loadMoreEnabled && position == dataList.size();
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return loadMoreItemFactory.itemType;
        }
        Object data = dataList.get(position);
        for (AssemblyRecyclerItemFactory itemFactory : itemFactoryList) {
            if (itemFactory.isTarget(data)) {
                return itemFactory.itemType;
            }
        }
        throw new IllegalStateException("No item factory for " + data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AssemblyRecyclerItemFactory itemFactory = viewType == -1 ? loadMoreItemFactory : itemFactoryList.get(viewType);
        return itemFactory.createAssemblyItem(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AssemblyRecyclerItem) holder).setData(position, isFooter(position) ? null : dataList.get(position));
    }
}
