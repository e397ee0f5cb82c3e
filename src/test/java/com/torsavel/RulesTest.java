package com.torsavel;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torsavel.custom.EndlessScrollListener;
import com.torsavel.parsing.AdPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: paging at the end of the grid, and which pages show an ad. */
public class RulesTest extends AppTest {
    private int count;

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
        scroll(grid, listener, 10, 0);
        assertEquals(Arrays.asList(2), asked);
        // page 2 arrived, the end is far below: nothing; at the end: page 3, once.
        scroll(grid, listener, 30, 0);
        assertEquals(Arrays.asList(2), asked);
        scroll(grid, listener, 30, 29);
        scroll(grid, listener, 30, 29);
        assertEquals(Arrays.asList(2, 3), asked);
    }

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
        assertTrue(AdPolicy.shouldShowAd(15, 15));
        assertTrue(AdPolicy.shouldShowAd(30, 15));
        assertFalse(AdPolicy.shouldShowAd(14, 15));
        assertFalse(AdPolicy.shouldShowAd(16, 15));
    }
}
