/*
 * Robolectric tests for favourites: the viewer's button that adds or removes the shown image in
 * the Realm store, the drawer badge that counts them, the favourites screen's empty and filled
 * states, and the favourites pager that drops removed pages. Tests read the store through
 * DatabaseManager, write favourites straight into Realm when a test needs them beforehand, and
 * find the shown pager page by its position.
 */
package com.torsavel;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsavel.model.BeanFav;
import com.torsavel.model.BeanImages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourite toggle in the viewer, the favourites grid and pager. */
public class FavouritesTest extends AppTest {
    /**
     * Favourite URLs below are built from this prefix and an image name.
     */
    private static final String URL = "http://localhost:8080/files/5/";

    /** The fab of the page the pager shows. */
    private static FloatingActionButton shownFab(ViewPager pager) {
        // Lets the pager finish laying out its pages before they are searched.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager also keeps neighbouring pages as children; the shown one starts at the
            // pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.fabRawGallery);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static int icon(FloatingActionButton fab) {
        // The drawable resource the fab's icon was created from, compared against the two
        // favourite icons.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    /**
     * Ids of all stored favourites, space separated, in the order getAllFavourites gives; an empty
     * store gives the empty string.
     */
    private static String ids() {
        StringBuilder ids = new StringBuilder();
        for (BeanFav fav : DatabaseManager.getInstance().getAllFavourites()) {
            ids.append(fav.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    private static View showFavourites(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Goes through the menu as a tap would, then returns the container that the chosen screen
        // fills.
        nav.getMenu().performIdentifierAction(R.id.nav_fav, 0);
        shadowOf(getMainLooper()).idle();
        return main.findViewById(R.id.frame_container);
    }

    @Test
    public void viewerButtonTogglesTheStoredFavouriteAndTheBadgeCountsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        TextView badge = (TextView) nav.getMenu().findItem(R.id.nav_fav).getActionView();
        assertEquals("0", badge.getText().toString());
        // Paused now so that the resume below is what refreshes the badge after the store has
        // changed.
        main.pause();

        ArrayList<BeanImages.Detail> list = new ArrayList<>();
        for (String id : new String[]{"img01.png", "img02.png", "img03.png"}) {
            list.add(new BeanImages.Detail(id, "5", URL + id));
        }
        // current_pos 1 opens the viewer on img02.png, the middle of the three images.
        Intent intent = new Intent(main.get(), ImageGallery.class)
                .putExtra("list", list).putExtra("current_pos", 1).putExtra("cat_id", "5");
        ImageGallery gallery = Robolectric.buildActivity(ImageGallery.class, intent).setup().get();
        FloatingActionButton fab = shownFab(gallery.findViewById(R.id.pager_gallery));
        assertEquals(R.drawable.ic_action_fav, icon(fab));

        // Adding stores the shown image with its URL and fills the icon.
        fab.performClick();
        assertEquals("img02.png", ids());
        assertEquals(URL + "img02.png", DatabaseManager.getInstance().findFavourite("img02.png").getImage());
        assertEquals(R.drawable.ic_action_fav_fill, icon(fab));
        main.resume();
        assertEquals("1", badge.getText().toString());

        // A second press removes it again and brings back the empty icon.
        fab.performClick();
        assertEquals("", ids());
        assertEquals(R.drawable.ic_action_fav, icon(fab));
    }

    @Test
    public void withoutFavouritesTheScreenSaysSoUntilAResumeFindsOne() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = showFavourites(main.get());
        // An empty store shows the no-items text in place of the grid.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoItems).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerViewFav).getVisibility());

        // The favourite is written straight into Realm, outside the app's own toggle, inside a
        // transaction as Realm requires.
        Realm realm = DatabaseManager.getInstance(main.get()).getRealm();
        realm.beginTransaction();
        realm.copyToRealm(new BeanFav("img01.png", "5", URL + "img01.png"));
        realm.commitTransaction();
        main.pause().resume(); // each resume closes the shared Realm and reads the store again
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoItems).getVisibility());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerViewFav)).getAdapter().getItemCount());
        assertEquals("img01.png", ids());
    }

    @Test
    public void leavingTheScreenBeforeItsBannerIsAskedForShowsTheNextOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showFavourites(main);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_about));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600)); // the banner is asked for at 500 ms
        // After the banner time has passed, the About screen chosen second is still the one shown.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutFragment);
    }

    @Test
    public void gridOpensThePagerWhereRemovingDropsPagesUntilItCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = DatabaseManager.getInstance(main).getRealm();
        realm.beginTransaction();
        realm.copyToRealm(new BeanFav("img01.png", "5", URL + "img01.png"));
        realm.copyToRealm(new BeanFav("img02.png", "5", URL + "img02.png"));
        realm.commitTransaction();

        View screen = showFavourites(main);
        RecyclerView grid = screen.findViewById(R.id.recyclerViewFav);
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoItems).getVisibility());
        // Both favourites have a cell in the grid.
        assertEquals(2, grid.getChildCount());
        // Tapping the second cell opens FavouriteGallery.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCardFav).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteGallery.class.getName(), intent.getComponent().getClassName());

        FavouriteGallery gallery = Robolectric.buildActivity(FavouriteGallery.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager_gallery);
        FloatingActionButton fab = shownFab(pager);
        // The shown page, img02.png, is stored, so its icon starts filled.
        assertEquals(R.drawable.ic_action_fav_fill, icon(fab));
        // Removing it drops that page: one page is left and the activity stays open.
        fab.performClick();
        assertEquals("img01.png", ids());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(gallery.isFinishing());
        // A new Realm instance reads the same file.
        assertEquals("img01.png",
                new DatabaseManager(gallery.getApplication()).getAllFavourites().get(0).getId());

        // Removing the last favourite empties the store and closes the pager screen.
        shownFab(pager).performClick();
        assertEquals("", ids());
        assertTrue(gallery.isFinishing());
        assertEquals(0, new DatabaseManager(gallery.getApplication()).getAllFavourites().size());
    }
}
