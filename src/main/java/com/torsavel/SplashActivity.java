/*
 * Runs the launch screen that decides how the user reaches MainActivity. onCreate reads the app's
 * version name. Each onResume refreshes the shared online flag. When online, it starts the
 * registration service and, after one second, shows either a non-cancelable update dialog or an
 * interstitial ad; closing the ad or a failed load opens MainActivity. When offline, it opens
 * MainActivity after 2.5 seconds with no ad. Both delayed paths act only if MyApplication reports
 * the activity visible and canProceed holds.
 */
package com.torsavel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.torsavel.notification.RegistrationIntentService;
import com.torsavel.parsing.AdPolicy;
import com.torsavel.parsing.NetworkChecker;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private String versionName;
    /**
     * canProceed gates both delayed paths. forceUpdate decides between the update dialog and the
     * ad.
     */
    private boolean canProceed = true;
    private boolean forceUpdate = false;
    private Dialog dialog;
    NetworkChecker networkChecker;

    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Create ad request.
        com.google.android.gms.ads.AdRequest interstitialAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);

        // The user moves on only from these callbacks. MainActivity opens when the shown ad is
        // closed or when loading fails.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it has loaded. The isLoaded check in
                // showInterstitialAd keeps show() from running earlier.
                showInterstitialAd();
            }
        });
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        networkChecker = new NetworkChecker(this);
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            // On NameNotFoundException versionName stays null and startup goes on.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activityResumed so that isActivityVisible tells whether this screen is in
        // front when the delayed runnables fire.
        MyApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityResumed();
        AdPolicy.isOnline = new NetworkChecker(getApplicationContext()).isConnected();

        if (AdPolicy.isOnline) {
            // The registration service is started on each resume while online.
            startService(new Intent(this, RegistrationIntentService.class));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the user left during the delay, the runnable does nothing. Coming back
                    // runs onResume again, which posts a fresh runnable.
                    if (MyApplication.isActivityVisible()) {
                        if (canProceed) {
                            if (forceUpdate) {
                                // Non-cancelable dialog asking the user to update from the store
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SplashActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("Update App");
                                builder.setMessage("Please update the Application to latest version to continue.");
                                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The market URI opens the store listing for this package.
                                        // finish() closes the splash, so Back does not return to
                                        // it; Cancel only finishes.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torsavel"));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                                builder.show();
                            } else {
                                loadInterstitialAd();
                            }
                        }
                    }
                }
            }, 1000);
        } else {
            // Offline skips registration and the ad and waits 2500 ms before opening MainActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApplication.isActivityVisible()) {
                        if (canProceed) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }, 2500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any dialog held in this field that is still showing is dismissed when the activity
        // stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
