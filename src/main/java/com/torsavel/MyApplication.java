/*
 * Sets up process-wide services when the app starts: MultiDex first, a VM policy with no checks, a
 * single-thread Picasso with a large memory cache, and a default Realm configuration. Network
 * change broadcasts go to a CheckConnectivity receiver registered from a background task. A static
 * flag records whether an activity is in the foreground, set through activityResumed and
 * activityPaused.
 */
package com.torsavel;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.torsavel.parsing.CheckConnectivity;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.Executors;

public final class MyApplication extends Application {


    private CheckConnectivity connectivityReceiver;
    /**
     * Guards against registering the receiver twice; ConnectivityTask sets it after registering.
     */
    private boolean receiverRegistered = false;



    /**
     * Static and false until activityResumed is first called; whatever calls the resume and pause
     * hooks last decides its value.
     */
    private static boolean inForeground;
    public static boolean isActivityVisible() {
        return inForeground;
    }
    public static void activityResumed() {
        inForeground=true;
    }
    public static void activityPaused() {
        inForeground=false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // startup code uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the process's VM policy with an empty one that detects nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        //create new broadcast receiver to receive network state change intents
        connectivityReceiver = new CheckConnectivity();
        //register the receiver on a background thread
        new ConnectivityTask().execute();
        // Picasso's singleton can only be set before any code asks for the default instance, so
        // this has to happen at startup.
        initPicasso();
        //Set the Realm default configuration
        initRealm();

    }

    private void initPicasso() {
        // Picasso's LruCache size is in bytes, so this allows about 100 MB; the single-thread
        // executor fetches one image at a time.
        Picasso.Builder builder = new Picasso.Builder(this)
                .executor(Executors.newSingleThreadExecutor())
                .memoryCache(new LruCache(100000000));

        Picasso.setSingletonInstance(builder.build());

    }

    private void initRealm() {
        // If the stored schema differs from the model classes, the database file is deleted and
        // recreated, which loses the stored favourites.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .name("default.realm")
                .schemaVersion(0L)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    //support termination of the application
    @Override
    public void onTerminate() {
        // unregister the BroadcastReceiver
        unregisterReceiver(connectivityReceiver);
        super.onTerminate();
    }

    class ConnectivityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            //register the network monitoring BroadcastReceiver only once
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registration happens off the main thread, but onReceive still runs on the main
                // thread because no handler is passed.
                registerReceiver(connectivityReceiver, intentFilter);
                receiverRegistered = true;
            }
            return null;
        }

    }

}
