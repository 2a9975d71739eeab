/*
 * Tracks one lane of a StaggeredGridLayoutManager: the views placed in it and its cached start and
 * end edges along the primary orientation. Integer.MIN_VALUE marks an edge that has not been
 * computed. getStartLine and getEndLine fill that cache on demand from the first or last view.
 * clear empties the lane and resets both marks, so the next query recomputes the edge or returns
 * its fallback.
 */
package app.config;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public final class Span {

    public final int laneIndex;

    public final StaggeredGridLayoutManager layoutManager;

    /**
     * Views in lane order; the first one gives the start edge and the last one the end edge.
     */
    public final ArrayList mView = new ArrayList();
    /**
     * MIN_VALUE doubles as the "unknown" mark, so an edge that really lies at MIN_VALUE is
     * recomputed on every query.
     */
    public int startLine = Integer.MIN_VALUE;
    public int endLine = Integer.MIN_VALUE;

    public Span(StaggeredGridLayoutManager staggeredGridLayoutManager, int index) {
        this.layoutManager = staggeredGridLayoutManager;
        this.laneIndex = index;
    }

    public static StaggeredGridLayoutManager.LayoutParams getSpanLayoutParams(View view) {
        return (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
    }

    /**
     * The layout manager's primary orientation, as the edges are measured along it.
     */
    public final OrientationHelper primaryOrientation() {
        // A new helper is built on each call, so it always follows the layout manager's current
        // orientation.
        return OrientationHelper.createOrientationHelper(this.layoutManager, this.layoutManager.getOrientation());
    }

    /**
     * Needs at least one view, because an empty list makes get(size - 1) throw
     * IndexOutOfBoundsException. The stored end is the decorated edge, which includes decorations
     * and margins.
     */
    public final void updateEndLine() {
        ArrayList views = this.mView;
        View view = (View) views.get(views.size() - 1);
        StaggeredGridLayoutManager.LayoutParams spanLayoutParams = getSpanLayoutParams(view);
        this.endLine = primaryOrientation().getDecoratedEnd(view);
        spanLayoutParams.getClass();
    }

    public final void clear() {
        ArrayList views = this.mView;
        views.clear();
        this.startLine = Integer.MIN_VALUE;
        this.endLine = Integer.MIN_VALUE;
    }

    /**
     * Example: endLine MIN_VALUE, no views and fallback 300 returns 300 without caching it. With
     * views present, the last view's edge is computed and cached.
     */
    public final int getEndLine(int fallback) {
        int cached = this.endLine;
        if (cached != Integer.MIN_VALUE) {
            return cached;
        }
        if (this.mView.size() == 0) {
            return fallback;
        }
        updateEndLine();
        return this.endLine;
    }

    public final int getStartLine(int fallback) {
        int cached = this.startLine;
        if (cached != Integer.MIN_VALUE) {
            return cached;
        }
        ArrayList views = this.mView;
        if (views.size() == 0) {
            return fallback;
        }
        // The start edge comes from the first view, the mirror of updateEndLine.
        View view = (View) views.get(0);
        StaggeredGridLayoutManager.LayoutParams spanLayoutParams = getSpanLayoutParams(view);
        this.startLine = primaryOrientation().getDecoratedStart(view);
        spanLayoutParams.getClass();
        return this.startLine;
    }
}
