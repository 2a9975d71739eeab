/*
 * Drives several RecyclerView helper classes against a real StaggeredGridLayoutManager under
 * Robolectric. A ChildHelper counts the laid-out children, and a Span collects lane 0's views and
 * caches its start and end lines. BoundsFlags tests the fully-visible and partly-visible masks,
 * and the quintic interpolator is sampled at its midpoint. PendingAnimationsRunnable runs the item
 * animations that a detached RecyclerView leaves pending.
 */
package app.config;

import static org.junit.Assert.*;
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

    /**
     * Read by the adapter's getItemCount, so lowering it before notifyItemRemoved makes the
     * adapter's count agree with the removal.
     */
    private int items = 6;

    /**
     * Measures and lays out at exactly 200x400 by hand, since the view is never attached to a
     * window that would do it.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 200, 400);
    }

    @Test
    public void partsOfAStaggeredGridWorkOnItsLaidOutChildren() {
        // A 200x400 grid of two lanes, items 150 px high, laid out but not attached to a window.
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(lm);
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
        // Six items of 150 px in two lanes give three per lane, and each third item starts at 300,
        // inside the 400 px height, so all six are laid out.
        assertEquals(6, new ChildHelper(rv, 0).getChildCount());

        Span lane = new Span(lm, 0);
        // With no views yet, the lane returns the default it is given.
        assertEquals(-7, lane.getEndLine(-7));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Span.getSpanLayoutParams(rv.getChildAt(i)).getSpanIndex() == 0) {
                lane.mView.add(rv.getChildAt(i));
            }
        }
        // Lane 0 holds the items at 0, 150 and 300, so its start line is 0 and its end line is 3 x
        // 150 = 450.
        assertEquals(0, lane.getStartLine(-1));
        assertEquals(450, lane.getEndLine(-1));   // the third item of the lane ends below the grid
        lane.mView.remove(2);
        assertEquals(450, lane.getEndLine(-1));   // cached until cleared
        lane.clear();
        // clear drops the cached lines and the views, so the empty lane falls back to the default
        // -1.
        assertEquals(-1, lane.getStartLine(-1));

        BoundsFlags bounds = new BoundsFlags();
        bounds.viewEnd = 400;
        bounds.boundsEnd = 150;
        bounds.flags = 0x6003;   // fully visible: child start >= parent start, child end <= parent end
        // The child spans 0..150 and the parent 0..400, so both conditions of the fully-visible
        // mask hold.
        assertTrue(bounds.matches());
        bounds.boundsStart = 300;
        bounds.boundsEnd = 450;
        // A child at 300..450 runs past the parent end of 400, so the fully-visible mask fails.
        assertFalse(bounds.matches());
        bounds.flags = 0x140;   // partly visible: child start < parent end, child end > parent start
        // The same child still overlaps the parent, so the partly-visible mask passes.
        assertTrue(bounds.matches());
        bounds.boundsStart = 400;
        // A child that starts at 400, the parent's end, fails "child start < parent end".
        assertFalse(bounds.matches());

        // Quintic ease-out 1 - (1 - t)^5 at t = 0.5 gives 1 - 1/32 = 0.96875.
        assertEquals(0.96875f, new QuinticEaseOutInterpolator().getInterpolation(0.5f), 1e-6f);

        // Removing the first item leaves its view fading out; a detached RecyclerView never starts that.
        items = 5;
        rv.getAdapter().notifyItemRemoved(0);
        layout(rv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the removed view is still a child, because its removal animation was
        // never started.
        assertEquals(6, rv.getChildCount());
        new PendingAnimationsRunnable(rv).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Running the pending animations and idling lets the fade finish, and the view is removed,
        // leaving 5 children.
        assertEquals(5, rv.getChildCount());
    }
}
