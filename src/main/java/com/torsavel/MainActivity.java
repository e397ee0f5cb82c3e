/*
 * Hosts the app's navigation drawer and swaps content fragments in a single container, tracking
 * the visible screen in currentScreen so the back button can return to the home gallery. Drawer
 * items either replace the fragment (home, favourites, about), followed by an interstitial if one
 * has loaded, or hand off to other apps for rating, sharing and browsing more apps. The favourites
 * count badge on the drawer item is read from the database in onCreate and again in onResume,
 * which also refreshes the shared online flag. A stored preference decides whether back on the
 * home screen asks for a rating or uses a press-twice-to-exit timer.
 */
package com.torsavel;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavel.parsing.AdPolicy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.Realm;
import io.realm.RealmResults;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate only when the online flag is set, so it can stay null; showInterstitial
     * checks for that.
     */
    private InterstitialAd interstitialAd;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it is 0 until the
     * first one.
     */
    private long lastBackPressed;
    private Realm realm;
    /**
     * Holds the "isRate" flag in the "ratePref" file; a missing value reads as true, so a fresh
     * install gets the rating prompt.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor pEditor;
    private TextView favBadge;

    private int favCount = 0;
    private String tag = MainActivity.class.getSimpleName();
    /**
     * 1 is the home gallery, 4 favourites and 5 about, as set by the navigation handlers;
     * onBackPressed only tests for 1.
     */
    private int currentScreen = 1;


    /**
     * Needs favBadge to have been looked up in onCreate; it only writes the current favCount into
     * that view.
     */
    private void updateFavBadge() {
        favBadge.setGravity(Gravity.CENTER_VERTICAL);
        favBadge.setTypeface(null, Typeface.BOLD);
        favBadge.setText(String.valueOf(favCount));

    }


    /**
     * Builds a new gallery fragment and resets currentScreen to 1, so back from favourites or
     * about lands on home.
     */
    private void showHomeFragment() {
        currentScreen = 1;
        GalleryFragment fragment = new GalleryFragment();
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                // Exceptions from the transaction, such as committing after state has been saved,
                // are swallowed and the current fragment stays on screen.
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            } catch (Exception e) {
            }
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Loads one ad up front and, through onAdClosed, requests a fresh one each time an ad is
     * dismissed, ready for the next drawer switch.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void showInterstitial() {
        if (interstitialAd != null) {
            // Shows nothing while the ad is still loading or if loading failed, so navigation
            // never waits on the ad.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();

            }

        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Fragment fragment = null;
        // Only home, favourites and about set a fragment; the other items act here and leave
        // fragment null.
        switch (id) {
            case R.id.nav_home:
                currentScreen = 1;
                fragment = new GalleryFragment();
                break;
            case R.id.nav_fav:

                currentScreen = 4;
                fragment = new FavouriteFragment();
                break;
            case R.id.nav_rate:
                // The market link is opened only when AdPolicy reports the Play Store installed;
                // otherwise a toast explains why nothing happens.
                if (AdPolicy.isPlayStoreInstalled(MainActivity.this)) {
                    Intent playstore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    playstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playstore);
                } else {
                    Toast.makeText(getApplicationContext(), "Please install Play Store app to continue.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_share:
                String shareBody = "Wish your friends good night by sending Good Night GIF.\nDownload this app from https://app-link.example/download";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share App"));
                break;
            case R.id.nav_apps:
                if (AdPolicy.isPlayStoreInstalled(MainActivity.this)) {
                    Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio"));
                    // If no app handles the market search, the same listing is opened as a web
                    // page instead.
                    try {
                        startActivity(more);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio")));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please install Play Store app to continue.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_about:
                currentScreen = 5;
                fragment = new AboutFragment();
                break;

        }

        // Reached only by the fragment items, which close the drawer, replace the fragment and may
        // show an interstitial. The rate, share and apps items take the else branch, leaving the
        // drawer open and writing the log line.
        if (fragment != null) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

            } catch (Exception e) {

            }


            showInterstitial();

        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back presses are handled in order: close an open drawer, then return to home from
        // another screen, then the rating prompt, then the exit timer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentScreen != 1) {
            showHomeFragment();
        } else if (prefs.getBoolean("isRate", true)) {
            AlertDialog.Builder rate = new AlertDialog.Builder(this);
            rate.setTitle("Rate this app");
            rate.setMessage("If you like my application, would you take a moment to rate it? It won't take more than a minute. Your positive ratings and feedback will help me a lot.\nThanks for your support!");
            rate.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The flag is cleared before the store is launched; if starting the
                        // activity throws, the catch sets it back to true so the prompt is shown
                        // again.
                        pEditor.putBoolean("isRate", false);
                        pEditor.commit();
                        Intent playstore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        playstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(playstore);
                        finish();
                    } catch (Exception exception) {
                        pEditor.putBoolean("isRate", true);
                        pEditor.commit();
                        Toast.makeText(getApplicationContext(), "Please install Play Store app to continue.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            rate.setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pEditor.putBoolean("isRate", false);
                    pEditor.commit();
                    finish();
                }
            });
            rate.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            rate.show();
        } else {
            // Exit needs two presses within 2000 ms. A press at time t shows the toast and records
            // t; a second press at t+1500 passes the test and exits, while one at t+2500 shows the
            // toast again and restarts the timer.
            if (lastBackPressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            } else {
                Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            }
            lastBackPressed = System.currentTimeMillis();
        }

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = getSharedPreferences("ratePref", MODE_PRIVATE);
        pEditor = prefs.edit();
        Typeface typeface;
        typeface = Typeface.createFromAsset(getAssets(), "Redressed.ttf");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView txtHeader = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtHeaderMain);
        txtHeader.setTypeface(typeface);
        showHomeFragment();
        final Menu root_menu = navigationView.getMenu();
        final MenuItem menuFav = root_menu.findItem(R.id.nav_fav);
        // The favourites item's action view must be a TextView, because the badge is written
        // through this cast.
        favBadge = (TextView) MenuItemCompat.getActionView(menuFav);
        realm = DatabaseManager.getInstance(this).getRealm();
        final RealmResults result = DatabaseManager.getInstance().getAllFavourites();
        favCount = result.size();
        updateFavBadge();
        // The interstitial is loaded only if the app is online when this activity is created; a
        // later reconnect does not load one until the activity is created again.
        if (AdPolicy.isOnline) {
            loadInterstitial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the online flag and the badge
        // follow favourites added or removed on other screens.
        AdPolicy.isOnline = new com.torsavel.parsing.NetworkChecker(getApplicationContext()).isConnected();
        final RealmResults result = DatabaseManager.getInstance().getAllFavourites();
        this.favCount = result.size();
        updateFavBadge();

    }


}
