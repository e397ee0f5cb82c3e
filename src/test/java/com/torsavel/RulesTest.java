/*
 * Drives three rules through real widgets under Robolectric: the grid's endless-scroll listener,
 * the ad policy's page test, and the viewer's pinch zoom and pan. The grid test shares the field
 * count with an anonymous adapter. scroll() changes that count, lays the grid out at 300 by 500
 * and then calls the listener by hand. The viewer test inflates the gallery page at the same size.
 * shown() finds where the image lands by mapping the drawable's bounds through the image matrix,
 * while touch() builds single- and multi-pointer events to pinch and drag.
 */
package com.torsavel;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torsavel.custom.EndlessScrollListener;
import com.torsavel.custom.TouchImageView;
import com.torsavel.parsing.AdPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: paging at the end of the grid, which pages show an ad, the viewer's zoom. */
public class RulesTest extends AppTest {
    /**
     * Item count the adapter reports; scroll() sets it before notifying, so each call stands for a
     * page of items having arrived.
     */
    private int count;

    /**
     * Each cell is full width and 100 px tall, so two columns in a 500 px high grid show five
     * rows, ten items: with 10 items everything is on screen, while with 30 items seen from
     * position 0 the last 20 lie below.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View cell = new View(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(cell) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

        @Override
        public int getItemCount() {
            return count;
        }
    };

    @Test
    public void endlessScrollAsksOncePerPageAndNeverWhileALoadIsPending() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager layout = new GridLayoutManager(grid.getContext(), 2);
        grid.setLayoutManager(layout);
        grid.setAdapter(adapter);
        List<Integer> asked = new ArrayList<>();
        // Records each page the listener asks for, in order, so the asserts can tell a repeated
        // request from a single one.
        EndlessScrollListener listener = new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page) {
                asked.add(page);
            }
        };
        // 0 items: page 1 is still pending.
        scroll(grid, listener, 0, 0);
        assertEquals(Arrays.asList(), asked);
        // page 1 arrived and all of it is on screen: page 2, once.
        scroll(grid, listener, 10, 0);
        // Same count again: the listener must not ask for page 2 a second time.
        scroll(grid, listener, 10, 0);
        assertEquals(Arrays.asList(2), asked);
        // page 2 arrived, the end is far below: nothing; at the end: page 3, once.
        scroll(grid, listener, 30, 0);
        assertEquals(Arrays.asList(2), asked);
        // Scrolling to the last of 30 items brings the end of the grid on screen.
        scroll(grid, listener, 30, 29);
        scroll(grid, listener, 30, 29);
        assertEquals(Arrays.asList(2, 3), asked);
    }

    /**
     * The listener is never added to the grid, so it is called here directly, with zero deltas,
     * after the layout has settled which positions are visible. The new count is announced and the
     * target position set before measure and layout, so both take effect in that one pass.
     */
    private void scroll(RecyclerView grid, EndlessScrollListener listener, int items, int position) {
        count = items;
        adapter.notifyDataSetChanged();
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 500);
        listener.onScrolled(grid, 0, 0);
    }

    @Test
    public void anAdShowsOnEveryFifteenthPage() {
        // The cases pin 15 and 30 as pages with an ad at an interval of 15, and 14 and 16 as pages
        // without.
        assertTrue(AdPolicy.shouldShowAd(15, 15));
        assertTrue(AdPolicy.shouldShowAd(30, 15));
        assertFalse(AdPolicy.shouldShowAd(14, 15));
        assertFalse(AdPolicy.shouldShowAd(16, 15));
    }

    @Test
    public void viewerFitsTheImageAt1xZoomsUpTo3xAndPansOnlyWhileZoomed() {
        View page = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).inflate(R.layout.raw_gallery, null);
        page.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 300, 500);
        TouchImageView image = page.findViewById(R.id.imgRawGallery);
        // wider than the view: fills its width, centred in its height; smaller: fills its width too
        image.setImageDrawable(new BitmapDrawable(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)));
        // 600 by 200 scaled by 300 / 600 = 0.5 gives 300 by 100, centred at top (500 - 100) / 2 =
        // 200.
        assertEquals(new RectF(0, 200, 300, 300), shown(image));
        image.setImageDrawable(new BitmapDrawable(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        // 100 by 50 is scaled up by 3 to 300 by 150, at top (500 - 150) / 2 = 175.
        assertEquals(new RectF(0, 175, 300, 325), shown(image));
        assertFalse(image.canScrollHorizontally(-1) || image.canScrollHorizontally(1));

        touch(image, MotionEvent.ACTION_DOWN, 120, 250);
        // The second finger goes down as pointer index 1, packed into the action by the index
        // shift, 60 px right of the first.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 250, 180, 250);
        // The span grows from 60 to 1200 px, twenty times over and far past 3x, so the zoom must
        // stop at its cap.
        for (int spread = 40; spread <= 600; spread += 20) { // two fingers part about the centre
            touch(image, MotionEvent.ACTION_MOVE, 150 - spread, 250, 150 + spread, 250);
        }
        // Lifting pointer 1 at the last positions, 150 ± 600, ends the pinch and leaves finger 0
        // down.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -450, 250, 750, 250);
        // At 1x the image is 300 wide, so its width over 300 is the zoom; the 3.001 bound allows
        // for float rounding.
        float zoom = shown(image).width() / 300;
        assertTrue("zoom " + zoom, zoom > 1 && zoom <= 3.001f);
        assertTrue(image.canScrollHorizontally(-1) && image.canScrollHorizontally(1));
        // a one-finger drag to the right stops where the image's left edge meets the view's
        touch(image, MotionEvent.ACTION_MOVE, 1550, 250);
        assertEquals(0, shown(image).left, 0.01);
        assertFalse(image.canScrollHorizontally(-1));
        assertTrue(image.canScrollHorizontally(1));
    }

    /**
     * Drawable bounds mapped through the image matrix give the image's rectangle in view
     * coordinates.
     */
    private static RectF shown(TouchImageView image) {
        RectF rect = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Builds one event from x, y pairs, giving pointer i the id i, and sends it through the view's
     * dispatch as a real touch would arrive. The fixed arguments are unit precision and zero meta
     * state, buttons, device, edge flags, source and flags.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
