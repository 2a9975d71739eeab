/*
 * Holds a RecyclerView and answers getChildCount by asking that view directly, with no count kept
 * here.
 */
package app.config;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildHelper {

    public final RecyclerView recyclerView;

    public ChildHelper(RecyclerView recyclerView, int mode) {
        this.recyclerView = recyclerView;
    }

    public final int getChildCount() {
        return this.recyclerView.getChildCount();
    }

}
