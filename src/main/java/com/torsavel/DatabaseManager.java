package com.torsavel;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.torsavel.model.BeanFav;

/**
 * A lazily created singleton. All callers share one Realm, so close() affects every user of it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final io.realm.Realm realm;
    public DatabaseManager(Application application) {
        realm = io.realm.Realm.getDefaultInstance();
    }
    /**
     * Returns null until one of the overloads that take an argument has created the instance.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }
    public static DatabaseManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new DatabaseManager(activity.getApplication());
        }
        return instance;
    }
    /**
     * Uses the activity's application to build the instance only the first time. Later calls ignore
     * the argument.
     */
    public static DatabaseManager getInstance(Fragment fragment) {
        if (instance == null) {
            instance = new DatabaseManager(fragment.getActivity().getApplication());
        }
        return instance;
    }
    public BeanFav findFavourite(String id) {
        return realm.where(BeanFav.class).equalTo("id", id).findFirst();
    }
    public io.realm.Realm getRealm() {
        return realm;
    }
    public void close() {
        realm.close();
        // The next getInstance with an argument opens a new Realm in place of the closed one.
        instance = null;
    }
    public io.realm.RealmResults<BeanFav> getAllFavourites() {
        return realm.where(BeanFav.class).findAll();
    }
}
