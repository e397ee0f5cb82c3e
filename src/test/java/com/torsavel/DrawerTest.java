/*
 * Robolectric tests for MainActivity's drawer: the about text, the rate, more apps and share
 * actions, and the back key's order of closing the drawer, returning home, asking for a rating and
 * exiting on a double press. Each test starts offline so the home screen makes no request, and
 * drawer items are chosen by calling the activity's listener directly.
 */
package com.torsavel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen, the drawer's actions and the back key on MainActivity. */
public class DrawerTest extends AppTest {
    private MainActivity main;

    private void start() {
        offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the drawer's handler for the item, lets posted work finish, and returns the activity it
     * started, or null when it started none.
     */
    private Intent select(int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Registers a package under the store's name, so AdPolicy.isPlayStoreInstalled finds it and
     * returns true.
     */
    private static void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void aboutShowsTheStoredTextOrTheDisclaimer() {
        start();
        select(R.id.nav_about);
        TextView about = main.findViewById(R.id.txtAbout);
        // With nothing stored, the default disclaimer is shown.
        assertTrue(about.getText().toString().startsWith("Copyright Disclaimer"));
        new PreferenceHelper(main).setAbout("<b>Our</b> gallery");
        select(R.id.nav_about);
        // The stored text is shown as HTML, so the bold tags are gone.
        assertEquals("Our gallery", ((TextView) main.findViewById(R.id.txtAbout)).getText().toString());
    }

    @Test
    public void rateAndMoreAppsNeedTheStoreAndShareOffersText() {
        start();
        // Without the store app, rate starts nothing and toasts instead; more apps starts nothing
        // either.
        assertNull(select(R.id.nav_rate));
        assertEquals("Please install Play Store app to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(select(R.id.nav_apps));

        Intent share = select(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());

        installStore();
        // Once the store exists, rate opens the app's market page.
        assertEquals(Uri.parse("market://details?id=com.torsavel"), select(R.id.nav_rate).getData());
        // From here a start fails unless some activity resolves the intent, so the web page for
        // more apps is given a resolver.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        assertEquals(web.getData(), select(R.id.nav_apps).getData());
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenAsksForARatingOnce() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        main.onBackPressed();
        for (int i = 0; i < 50; i++) { // frames: the drawer slides shut as it is drawn
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        select(R.id.nav_about);
        // From another screen, back returns to the gallery.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof GalleryFragment);

        // On the home screen back shows the rating dialog; its negative button ends the activity
        // and stores isRate as false.
        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("ratePref", Context.MODE_PRIVATE).getBoolean("isRate", true));
    }

    @Test
    public void aSecondBackWithinTwoSecondsExits() throws InterruptedException {
        // With isRate already false, back skips the rating dialog and goes straight to the exit
        // toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("ratePref", Context.MODE_PRIVATE).edit().putBoolean("isRate", false).commit();
        start();
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        // More than two seconds have passed, so the first press has expired and this one only
        // warns again.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Within two seconds of the previous press, this one exits.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
