/*
 * Shows a category's images in a swipeable pager, starting from the list, position, page and
 * category id passed in the launching intent, and fetches further pages from the API as the user
 * reaches the end. Swiping onto the last item raises the page counter and calls loadPage, whose
 * Retrofit callback appends the new details to the shared images list and hands off to showImages,
 * which builds a fresh adapter for page 1 or notifies the existing one otherwise. A failed or
 * unsuccessful load steps the counter back so the same page is asked for again next time. Share
 * and download follow the same permission-gated runAction path as the favourites screen, and
 * onResume refreshes the shared online flag that runAction reads.
 */
package com.torsavel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torsavel.model.BeanImages;
import com.torsavel.parsing.AdPolicy;
import com.torsavel.parsing.ApiClient;
import com.torsavel.parsing.ApiService;
import com.torsavel.parsing.ImageDownloadTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class ImageGallery extends AppCompatActivity {


    /**
     * Backs the pager adapter. It is replaced by the intent's list in onCreate and afterwards only
     * grown or cleared in place by loadPage, so the adapter keeps the same list object and sees
     * appended pages after notifyDataSetChanged.
     */
    private ArrayList<BeanImages.Detail> images = new ArrayList<>();
    /**
     * Holds only the details of the most recent response, used to test whether that page came back
     * empty.
     */
    private ArrayList<BeanImages.Detail> newImages = new ArrayList<>();
    private ViewPager pager;
    private int position;
    private com.torsavel.adapter.ImagePagerAdapter adapter;
    private LinearLayout layout;
    /**
     * Number of the last page requested; onPageSelected raises it before each load, and the
     * loadPage callbacks step it back when a load fails.
     */
    private int page = 1;
    private String catId;
    /**
     * Set to false once a successful response returns no details; nothing sets it back, so no more
     * pages are requested for the rest of this activity's life.
     */
    boolean hasMore = true;
    ApiService apiService;
    Call<BeanImages> call;
    private Realm realm;
    Button shareButton;
    Button downloadButton;
    private String action = "share";
    private AsyncTask task=null;
    ProgressDialog progressDialog;

    /**
     * Shows the progress dialog while the request runs; both callbacks end in showImages, which
     * dismisses it whatever the outcome.
     */
    private void loadPage(final int pageNum) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }
        call = apiService.getImages(AdPolicy.getApiKey(getApplicationContext()), catId, String.valueOf(pageNum));
        if (call != null) {
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch views directly.
            call.enqueue(new Callback<BeanImages>() {
                @Override
                public void onResponse(Call<BeanImages> call, Response<BeanImages> response) {
                    if (response.code() == 200 && response != null) {
                        if (response.body().getStatus().equals("success")) {
                            // A first page replaces the list instead of extending it, so reloading
                            // page 1 does not duplicate items.
                            if (pageNum == 1) {
                                images.clear();
                            }

                            newImages = response.body().details;

                            images.addAll(newImages);
                            // An empty page marks the end: hasMore becomes false and
                            // onPageSelected stops requesting.
                            if (newImages.size() == 0) {
                                hasMore = false;
                            }

                        } else {
                            // The server answered but reported failure. Stepping page back means
                            // the next arrival on the last image retries the same number: a failed
                            // page 3 leaves page at 2, and the next request is page 3 again.
                            page = pageNum - 1;
                            Snackbar.make(layout,
                                    response.body().getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        page = pageNum - 1;
                        Snackbar.make(layout,
                                "Can't Connect to server.Please try again later", Snackbar.LENGTH_SHORT).show();
                    }
                    // showImages runs even after an error so the progress dialog still gets
                    // dismissed.
                    showImages(pageNum);
                }

                @Override
                public void onFailure(Call<BeanImages> call, Throwable t) {
                    Log.e("Gallery", t.toString());
                    // The page was not loaded, so reaching the last image asks for it again.
                    page = pageNum - 1;
                    Snackbar.make(layout,
                            "Can't Connect to server.Please try again later", Snackbar.LENGTH_SHORT).show();
                    showImages(pageNum);
                }
            });
        }
    }

    /**
     * Called only from the loadPage callbacks, with the page number that was requested.
     */
    private void showImages(int pageNum) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
        if (images.size() > 0) {
            // Page 1 means the list was cleared and refilled, so a new adapter is set and the
            // pager jumps to the position field, which holds the intent value or the last button
            // press. Later pages only append, so notifying the adapter keeps the current page in
            // place.
            if (pageNum == 1) {
                adapter = new com.torsavel.adapter.ImagePagerAdapter(ImageGallery.this, images);
                pager.setAdapter(adapter);
                pager.setCurrentItem(position);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            Snackbar.make(layout, "There is no data to display :(", Snackbar.LENGTH_LONG).show();
        }
    }

    private void initAds() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Uses the position field, which the buttons set from the pager just before calling; the
     * permission callback reuses it unchanged.
     */
    private void runAction() {
        if (AdPolicy.isOnline) {
            if (checkStoragePermission()) {
                task=new ImageDownloadTask(ImageGallery.this, images.get(position).getImage(), action).execute();
            }
        } else {
            Toast.makeText(ImageGallery.this, "Can't Connect to server.Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Gallery", "Permission is granted");
                return true;
            } else {

                Log.v("Gallery", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Gallery", "Permission is granted");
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
        getSupportActionBar().setTitle("Gallery");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must exist before the page listener below is set, because that listener can call
        // loadPage, which uses it.
        apiService = ApiClient.getClient(this).create(ApiService.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.. Please wait");
        // Back can dismiss the dialog but a touch outside cannot; dismissing it does not cancel
        // the request, and showImages still runs when the request ends.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        realm = DatabaseManager.getInstance(this).getRealm();
        Bundle bundle = getIntent().getExtras();
        // The extra must be present, because images.size() is called on the result below without a
        // null check.
        images = (ArrayList<BeanImages.Detail>) bundle.get("list");
        position = bundle.getInt("current_pos");
        page = bundle.getInt("current_page");
        catId = bundle.getString("cat_id");

        layout = (LinearLayout) findViewById(R.id.mainLayout);
        pager = (ViewPager) findViewById(R.id.pager_gallery);
        shareButton = (Button) findViewById(R.id.btnShare);
        downloadButton = (Button) findViewById(R.id.btnDownload);

        if (images.size() > 0) {
            adapter = new com.torsavel.adapter.ImagePagerAdapter(ImageGallery.this, images);
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);// set the pager to the currentPosition.
            // Work out the page reached from the number of images held, with pages taken as 20
            // images each, less the two blank entries: 22 entries give page 1 and 23 give page 2.
            // Whenever the list is non-empty, this overrides "current_page" read above.
            page = (int) Math.ceil((images.size() - 2) / 20.0);
        } else {
            Snackbar.make(layout, "There is no data to display :(", Snackbar.LENGTH_LONG).show();
        }

        // The listener's position parameter shadows the field, so swiping never changes the field;
        // the buttons read pager.getCurrentItem instead.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                //on the last image, load the next page
                if (position == images.size() - 1 && hasMore) {
                    // With 22 images, page starts at 1; landing on index 21 raises page to 2 and
                    // requests it. Once an empty page has come back, hasMore stops this.
                    page++;
                    loadPage(page);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });

        // Unlike the favourites screen, ads are requested here whether or not the online flag is
        // set.
        initAds();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays: nothing was granted or denied.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked, since checkStoragePermission asks for a single
        // permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("Gallery", "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            runAction();

        } else {

            // On denial, the Allow button opens this app's system settings page where storage can
            // be granted by hand.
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
    protected void onResume() {
        super.onResume();
        // Refreshes the shared online flag each time this screen comes back to the front;
        // runAction reads it to decide whether to start a task.
        AdPolicy.isOnline = new com.torsavel.parsing.NetworkChecker(getApplicationContext()).isConnected();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only the last task started, since the field is overwritten on every button
        // press.
        if (task!= null){
           task.cancel(true);
        }
    }
}
