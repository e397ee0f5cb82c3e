/*
 * Robolectric tests for the home gallery and the image viewer against a local image server on port
 * 8080: loading page one and page two, the snackbars for a server message and for no network,
 * opening the viewer from a thumbnail, retrying a failed page, and leaving home while a request is
 * pending. Each test waits with waitFor, which also gives the server real time.
 */
package com.torsavel;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torsavel.model.BeanImages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import server.ImageServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home gallery and the viewer it opens. */
public class GalleryTest extends AppTest {

    /**
     * Measures and lays out the grid at a fixed 320 by 470 so it has child views and can scroll;
     * each call repeats this, so a scroll asked for earlier takes effect.
     */
    private static RecyclerView grid(MainActivity home) {
        RecyclerView grid = home.findViewById(R.id.recyclerViewCategory);
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 470);
        return grid;
    }

    private static int count(MainActivity home) {
        RecyclerView.Adapter adapter = grid(home).getAdapter();
        // Zero until the adapter is set.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String snackbar(MainActivity home) {
        TextView text = home.findViewById(android.support.design.R.id.snackbar_text);
        // Null while no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void homeLoadsPageOneThenPageTwoAtTheEndOfTheGrid() throws Exception {
        startServer();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page one fills the grid with 22 entries.
        waitFor(() -> count(home) == 22);
        assertEquals(22, count(home));
        // Reaching the last entry makes the app ask for page two, which adds 5 more.
        grid(home).scrollToPosition(21);
        waitFor(() -> count(home) == 27);
        assertEquals(27, count(home));
    }

    @Test
    public void serverMessageAndOfflineShowSnackbars() throws Exception {
        // This server expects a key other than the app's, so it answers with a message in place of
        // images.
        ImageServer server = ImageServer.start(8080, new File("stubs/server/images"), "other-key");
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            boolean[] seen = {false};
            // The flag stays true once the message has been seen, even if the snackbar is gone
            // before the check below.
            waitFor(() -> seen[0] |= "Invalid API key".equals(snackbar(home)));
            assertTrue("\"Invalid API key\" never shown", seen[0]);
            assertEquals(0, count(home));
        } finally {
            server.stop();
        }
        // With no active network, a fresh home screen shows the connection message.
        offline();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> snackbar(home) != null);
        assertEquals("Can't Connect to server.Please check your internet connection", snackbar(home));
    }

    @Test
    public void thumbnailTapOpensTheViewerWhichLoadsTheNextPageAtTheEnd() throws Exception {
        startServer();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(home) == 22);
        grid(home).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgCardImages).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), intent.getComponent().getClassName());
        // The tapped position travels as current_pos, together with the whole 22-entry list.
        assertEquals(3, intent.getIntExtra("current_pos", -1));
        ArrayList<BeanImages.Detail> list = (ArrayList<BeanImages.Detail>) intent.getSerializableExtra("list");
        assertEquals(22, list.size());
        // The first and last entries carry an empty image; entry 1 is the first real image.
        assertEquals("", list.get(0).getImage() + list.get(21).getImage());
        assertTrue(list.get(1).getImage().endsWith("/files/5/img01.png"));

        ImageGallery viewer = Robolectric.buildActivity(ImageGallery.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager_gallery);
        assertEquals(3, pager.getCurrentItem());
        // Showing the last page makes the viewer load page two, growing the pager from 22 to 27.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> pager.getAdapter().getCount() == 27);
        assertEquals(27, pager.getAdapter().getCount());

        // The toolbar's home button closes the viewer.
        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theViewerAsksAgainForANextPageThatFailed() throws Exception {
        // A list shaped like page one: an empty entry, 20 images, then another empty entry.
        ArrayList<BeanImages.Detail> list = new ArrayList<>();
        list.add(new BeanImages.Detail("", "", ""));
        for (int i = 1; i <= 20; i++) {
            String name = String.format("img%02d.png", i);
            list.add(new BeanImages.Detail(name, "5", "http://localhost:8080/files/5/" + name));
        }
        list.add(new BeanImages.Detail("", "", ""));
        // current_pos 20 opens the viewer on the last image.
        Intent intent = new Intent().putExtra("list", list).putExtra("current_pos", 20).putExtra("cat_id", "5");
        ImageGallery viewer = Robolectric.buildActivity(ImageGallery.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager_gallery);
        pager.setCurrentItem(21); // nothing listens on 8080 yet: page 2 fails
        waitFor(() -> viewer.findViewById(android.support.design.R.id.snackbar_text) != null);
        startServer();
        // Moving off the last page and back is what asks for page two again, now with the server
        // up.
        pager.setCurrentItem(20);
        pager.setCurrentItem(21);
        waitFor(() -> pager.getAdapter().getCount() == 27);
        assertEquals(27, pager.getAdapter().getCount());
    }

    @Test
    public void leavingHomeWhilePageOneLoadsShowsTheOtherScreen() throws Exception {
        try (ServerSocket silent = new ServerSocket(8080)) { // takes the request, never answers
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // About is chosen while page one is still waiting for an answer.
            home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_about));
            for (int i = 0; i < 6; i++) { // the cancelled call fails on the main looper
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // The failure of the cancelled call must not disturb the About screen now shown.
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutFragment);
        }
    }
}
