/*
 * Stand-in for the AssemblyAdapter library (not served by any registry): makes the rows for the
 * data items it is the target of.
 */
package me.xiaopan.assemblyadapter;

import android.view.ViewGroup;

public abstract class AssemblyRecyclerItemFactory<ITEM extends AssemblyRecyclerItem> {
    int itemType;
    AssemblyRecyclerAdapter adapter;

    public abstract boolean isTarget(Object data);

    public abstract ITEM createAssemblyItem(ViewGroup parent);
}
