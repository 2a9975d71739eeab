package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerPartsTest {

    private int items = 6;

    /** A 200x400 grid of two lanes, items 150 px high, laid out but not attached to a window. */
    private RecyclerView grid() {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
                return new RecyclerView.ViewHolder(v) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 200, 400);
    }

    @Test
    public void boundsChildCountAndSpanEdgesOfALaidOutGrid() {
        RecyclerView rv = grid();
        StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) rv.getLayoutManager();
        assertEquals(6, new ChildHelper(rv, 0).getChildCount());

        Span lane = new Span(lm, 0);
        assertEquals(-7, lane.getEndLine(-7));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (Span.getSpanLayoutParams(child).getSpanIndex() == 0) {
                lane.mView.add(child);
            }
        }
        assertEquals(3, lane.mView.size());
        assertEquals(0, lane.getStartLine(-1));
        assertEquals(450, lane.getEndLine(-1));
        lane.mView.remove(2);
        assertEquals(450, lane.getEndLine(-1));   // cached until cleared
        lane.clear();
        assertEquals(-1, lane.getStartLine(-1));

        // Fully visible: child start >= parent start and child end <= parent end.
        BoundsFlags bounds = new BoundsFlags();
        bounds.viewStart = 0;
        bounds.viewEnd = 400;
        bounds.flags = 0x6003;
        bounds.boundsStart = 0;
        bounds.boundsEnd = 150;
        assertTrue(bounds.matches());
        bounds.boundsStart = 300;
        bounds.boundsEnd = 450;
        assertFalse(bounds.matches());
        bounds.flags = 0x140;   // partly visible: child start < parent end and child end > parent start
        assertTrue(bounds.matches());
        bounds.boundsStart = 400;
        assertFalse(bounds.matches());
        bounds.flags = 0;
        assertTrue(bounds.matches());

        QuinticEaseOutInterpolator ease = new QuinticEaseOutInterpolator();
        assertEquals(0f, ease.getInterpolation(0f), 0f);
        assertEquals(0.96875f, ease.getInterpolation(0.5f), 1e-6f);
        assertEquals(1f, ease.getInterpolation(1f), 0f);
    }

    @Test
    public void prefetchRunnableRunsThePendingRemovalAnimation() {
        RecyclerView rv = grid();
        items = 5;
        rv.getAdapter().notifyItemRemoved(0);
        layout(rv);
        RecyclerView.ItemAnimator animator = rv.getItemAnimator();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(animator.isRunning());   // a detached RecyclerView never starts them itself
        assertEquals(6, rv.getChildCount());  // the removed item's view waits to fade out

        new PrefetchRunnable(rv).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, rv.getChildCount());
    }
}
