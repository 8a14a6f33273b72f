package mibelia.com.clonesdk.Models;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds child views of a row once and caches them in a SparseArray kept in the row's plain tag.
 */
public final class ViewHolder {

    private ViewHolder() {}

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
