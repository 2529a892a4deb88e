/*
 * Turns a RecyclerView swipe into a horizontal scroll of the row, revealing up to 80 dp behind it
 * instead of removing the row. The swipe threshold and escape velocity are Integer.MAX_VALUE, so
 * ItemTouchHelper never completes a swipe and, after release, animates dx back to 0. onChildDraw
 * makes the row follow the finger while active, clamped to [0, limit]. On release it scales the
 * scroll down with the shrinking dx, so the row closes in step with the animation, unless the row
 * was already fully open.
 */
package co.draleria.apps.voya.Helpers;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class TouchHelperCallback extends ItemTouchHelper.Callback
{
    /**
     * The widest the row may scroll: 80 dp converted to pixels.
     */
    private final int limitScrollX;
    /**
     * Baseline scroll of the row being swiped. This one field is shared by all rows and is reset
     * at each gesture start.
     */
    private int initialScrollX = 0;
    // Scroll and dx at release, per row, so a row still recovering keeps its own while another is
    // swiped.
    private final Map<RecyclerView.ViewHolder, float[]> releaseControls = new HashMap<>();

    public TouchHelperCallback(@NonNull Context context) {
        super();
        this.limitScrollX = ViewHelper.dpToPx(context, 80);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The drag flags are 0, so no drag starts and onMove is never used; swiping is allowed in
        // both directions.
        return makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Integer.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive) {
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // dx of 0 on the active row marks the gesture start, so the row's existing scroll
            // becomes the baseline.
            if(dx == 0 && isCurrentlyActive) {
                initialScrollX = viewHolder.itemView.getScrollX();
                releaseControls.remove(viewHolder);
            }
            if(isCurrentlyActive) {
                // Dragging left (negative dx) scrolls the content right. With baseline 0, dx -50
                // gives 50 and dx -200 gives 200, which is clamped to the limit; dragging right on
                // an open row closes it toward 0.
                int realScrollX = initialScrollX - (int)dx;
                viewHolder.itemView.scrollTo(Math.min(Math.max(0, realScrollX), limitScrollX), 0);
            } else {
                float[] releaseControl = releaseControls.get(viewHolder);
                if(releaseControl == null) {
                    // The first frame after release records the scroll and dx. The entry stays
                    // until that row starts a new gesture.
                    releaseControl = new float[]{viewHolder.itemView.getScrollX(), dx};
                    releaseControls.put(viewHolder, releaseControl);
                }
                // A row already at the limit stays open rather than animating closed.
                if(viewHolder.itemView.getScrollX() < limitScrollX) {
                    // The scroll follows the remaining fraction of the release dx. For example,
                    // released at scroll 60 with dx -100, a later dx of -50 gives 30 and dx 0
                    // gives 0.
                    viewHolder.itemView.scrollTo((int)(releaseControl[0] * dx / releaseControl[1]), 0);
                }
            }
        }
    }
}
