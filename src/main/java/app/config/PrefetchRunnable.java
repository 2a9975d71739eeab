package app.config;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Starts the pending item animations in a fixed order: removals, then moves, then changes, then
 * additions.
 */
public final class PrefetchRunnable implements Runnable {

    public final RecyclerView recyclerView;

    public PrefetchRunnable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        ListItemAnimator adapter = recyclerView.mItemAnimator;

        if (adapter != null) {
            DialogItemHolder dialogItemHolder = (DialogItemHolder) adapter;

            ArrayList removals = dialogItemHolder.pendingRemovals;
            boolean hasItem1 = !removals.isEmpty();
            ArrayList moves = dialogItemHolder.pendingMoves;
            boolean hasItem2 = !moves.isEmpty();
            ArrayList changes = dialogItemHolder.pendingChanges;
            boolean hasItem3 = !changes.isEmpty();
            ArrayList additions = dialogItemHolder.pendingAdditions;
            boolean hasItem4 = !additions.isEmpty();

            // Does nothing unless at least one of the four pending lists has entries.
            if (hasItem1 || hasItem2 || hasItem4 || hasItem3) {
                long moveDuration = 0L;
                long changeDuration = 0L;

                Iterator iterator = removals.iterator();
                if (iterator.hasNext()) {
                    androidx.activity.result.d_2.f(iterator.next());
                    throw null;
                }

                // Removals are cleared before the other batches start, so they are never started
                // again on a later run.
                removals.clear();

                if (hasItem2) {
                    // The moves are copied into their own batch and the live list is cleared, so
                    // new moves can queue while this batch runs. The batch is also kept in
                    // movesList.
                    ArrayList movesBatch = new ArrayList();
                    movesBatch.addAll(moves);
                    dialogItemHolder.movesList.add(movesBatch);
                    moves.clear();

                    // The last argument selects the batch kind: 0 moves, 1 changes, 2 additions.
                    PrefetchTask prefetchTask = new PrefetchTask(dialogItemHolder, movesBatch, 0);
                    if (hasItem1) {
                        androidx.activity.result.d_2.f(movesBatch.get(0));
                        throw null;
                    }
                    prefetchTask.run();
                }

                if (hasItem3) {
                    // Changes are batched the same way as moves and kept in changesList.
                    ArrayList changesBatch = new ArrayList();
                    changesBatch.addAll(changes);
                    dialogItemHolder.changesList.add(changesBatch);
                    changes.clear();

                    PrefetchTask prefetchTask2 = new PrefetchTask(dialogItemHolder, changesBatch, 1);
                    if (hasItem1) {
                        androidx.activity.result.d_2.f(changesBatch.get(0));
                        throw null;
                    }
                    prefetchTask2.run();
                }

                if (hasItem4) {
                    // Additions are batched the same way and kept in additionsList.
                    ArrayList additionsBatch = new ArrayList();
                    additionsBatch.addAll(additions);
                    dialogItemHolder.additionsList.add(additionsBatch);
                    additions.clear();

                    PrefetchTask prefetchTask3 = new PrefetchTask(dialogItemHolder, additionsBatch, 2);
                    if (hasItem1 || hasItem2 || hasItem3) {
                        if (hasItem2) {
                            moveDuration = dialogItemHolder.moveDuration;
                        }

                        long selectedMoveDuration = moveDuration;
                        if (hasItem3) {
                            changeDuration = dialogItemHolder.changeDuration;
                        }

                        Math.max(selectedMoveDuration, changeDuration);
                        androidx.activity.result.d_2.f(additionsBatch.get(0));
                        throw null;
                    }
                    prefetchTask3.run();
                }
            }
        }
    }
}
