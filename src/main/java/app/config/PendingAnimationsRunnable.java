/*
 * A Runnable that, when run, makes the RecyclerView's current item animator start its pending
 * animations. If no animator is set, it does nothing.
 */
package app.config;

import androidx.recyclerview.widget.RecyclerView;

public final class PendingAnimationsRunnable implements Runnable {

    public final RecyclerView recyclerView;

    public PendingAnimationsRunnable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        // The animator is looked up at run time, not at construction, so a later replacement is
        // used.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        if (animator != null) {
            animator.runPendingAnimations();
        }
    }
}
