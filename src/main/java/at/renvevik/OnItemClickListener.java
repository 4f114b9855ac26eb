/*
 * Callback that receives a clicked item's data and its position.
 */
package at.renvevik;

public interface OnItemClickListener<Data> {
    void onItemClick(Data data, int position);
}
