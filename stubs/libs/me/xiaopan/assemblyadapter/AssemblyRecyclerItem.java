/*
 * Stand-in for the AssemblyAdapter library (not served by any registry): one row, bound to one
 * data item.
 */
package me.xiaopan.assemblyadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AssemblyRecyclerItem<DATA, FACTORY extends AssemblyRecyclerItemFactory> extends RecyclerView.ViewHolder {
    private final FACTORY itemFactory;
    private DATA data;

    public AssemblyRecyclerItem(View convertView, FACTORY itemFactory) {
        super(convertView);
        this.itemFactory = itemFactory;
        onFindViews(convertView);
        onConfigViews(convertView.getContext());
    }

    protected abstract void onFindViews(View convertView);

    protected abstract void onConfigViews(Context context);

    protected abstract void onSetData(int position, DATA data);

    void setData(int position, DATA data) {
        this.data = data;
        onSetData(position, data);
    }

    public View getConvertView() {
        return itemView;
    }

    public FACTORY getItemFactory() {
        return itemFactory;
    }

    public DATA getData() {
        return data;
    }
}
