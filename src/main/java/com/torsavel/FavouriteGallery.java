/*
 * Shows the stored favourites in a swipeable pager and lets the user share or download the image
 * on screen. onCreate copies the favourites from the database into a list, opens the pager at the
 * index passed in the launching intent and wires the two buttons. Each button stores the current
 * page and the chosen action in fields, then runAction starts an ImageDownloadTask. When storage
 * permission is missing, the result arrives in onRequestPermissionsResult, which reruns runAction
 * with those same stored fields. A banner ad is requested only when the shared online flag is set,
 * and onStop cancels the last task started.
 */
package com.torsavel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torsavel.model.BeanFav;
import com.torsavel.parsing.AdPolicy;
import com.torsavel.parsing.ImageDownloadTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FavouriteGallery extends AppCompatActivity {

    /**
     * Filled once in onCreate from the database results, so favourites added while this screen is
     * open do not appear until the activity is created again.
     */
    private ArrayList<BeanFav> favourites = new ArrayList<>();
    private ViewPager pager;
    /**
     * Index into favourites of the image to act on. It comes from the intent first, then from the
     * pager on each button press, and it is reused unchanged when a permission grant reruns
     * runAction.
     */
    private int position;
    private com.torsavel.adapter.FavouritePagerAdapter adapter;

    Button shareButton;
    Button downloadButton;
    private Realm realm;
    private String tag = FavouriteGallery.class.getSimpleName();
    /**
     * Either "share" or "download", passed straight to ImageDownloadTask; it is kept in a field so
     * the permission callback can repeat the action the user last asked for.
     */
    private String action = "share";
    /**
     * Holds only the most recently started task, so onStop can cancel that one; an earlier task
     * that is still running is no longer referenced here.
     */
    private AsyncTask task=null;

    private void initAds() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is switched visible from onAdLoaded, so it is shown only after an ad has
        // actually arrived.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

        });

    }
    private void runAction() {
        // AdPolicy.isOnline is a shared static flag that this activity only reads and never
        // refreshes, so it holds whatever value was last written to it.
        if (AdPolicy.isOnline) {
            // A false result means a permission request is now pending; the task is then started
            // from onRequestPermissionsResult instead of here.
            if (checkStoragePermission()) {
                task=new ImageDownloadTask(FavouriteGallery.this, favourites.get(position).getImage(), action).execute();
            }
        } else {
            Toast.makeText(FavouriteGallery.this, "Can't Connect to server.Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    public boolean checkStoragePermission() {
        // Runtime permissions exist from API 23 on; below that the install-time grant is enough,
        // so true is returned without asking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(tag, "Permission is granted");
                return true;
            } else {

                Log.v(tag, "Permission is revoked");
                // Request code 1 is not checked by onRequestPermissionsResult, which treats any
                // result as the answer to this storage request.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(tag, "Permission is granted");
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        //Create the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Favourites");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        Bundle bundle = getIntent().getExtras();
        // If the extras lack "current_pos", getInt yields 0 and the pager opens on the first
        // favourite.
        position = bundle.getInt("current_pos");

        realm = DatabaseManager.getInstance(this).getRealm();
        final RealmResults result = DatabaseManager.getInstance(this).getAllFavourites();

        // Copies the RealmResults entry by entry into the ArrayList that the pager adapter takes,
        // keeping the order of the query results.
        for (int i = 0; i < result.size(); i++) {
            favourites.add((BeanFav) result.get(i));
        }
        pager = (ViewPager) findViewById(R.id.pager_gallery);
        shareButton = (Button) findViewById(R.id.btnShare);
        downloadButton = (Button) findViewById(R.id.btnDownload);
        adapter = new com.torsavel.adapter.FavouritePagerAdapter(this, favourites);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is read at click time because swiping does not update the position
                // field.
                position = pager.getCurrentItem();
                action = "share";
                runAction();

            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = pager.getCurrentItem();
                action = "download";
                runAction();

            }
        });

        if (AdPolicy.isOnline) {
            initAds();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // An interrupted request delivers empty arrays: nothing was granted or denied.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked, since checkStoragePermission asks for a single
        // permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(tag, "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            runAction();

        } else {

            // On denial, a dialog offers Allow, which opens this app's system settings page where
            // the user can grant storage by hand; Cancel only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Accept Permission")
                    .setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling with interruption allowed; what happens to a half-finished share or download
        // depends on ImageDownloadTask.
        if (task!= null){
            task.cancel(true);
        }
    }

}
