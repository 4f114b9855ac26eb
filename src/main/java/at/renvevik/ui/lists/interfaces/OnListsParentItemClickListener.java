/*
 * Click callback for nested lists, adding a variant that reports both the parent and the child
 * position.
 */
package at.renvevik.ui.lists.interfaces;

import at.renvevik.OnItemClickListener;

public interface OnListsParentItemClickListener<Data> extends OnItemClickListener<Data> {
    @Override
    void onItemClick(Data data, int parentPosition);

    void onItemClick(Data data, int parentPosition, int childPosition);
}
