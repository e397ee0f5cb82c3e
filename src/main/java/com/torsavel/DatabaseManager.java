package com.torsavel;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.i;

import com.torsavel.model.BeanFav;

/**
 * A lazily created singleton. All callers share one Realm, so close() affects every user of it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final io.realm.b_2 realm;
    public DatabaseManager(Application application) {
        realm = io.realm.b_2.b();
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
     * Uses the application from k() to build the instance only the first time. Later calls ignore
     * the argument.
     */
    public static DatabaseManager getInstance(i fragment) {
        if (instance == null) {
            instance = new DatabaseManager(fragment.k().getApplication());
        }
        return instance;
    }
    public BeanFav findFavourite(String id) {
        return realm.c(BeanFav.class).a("id", id).b();
    }
    public io.realm.b_2 getRealm() {
        return realm;
    }
    public void close() {
        realm.c();
    }
    public io.realm.i<BeanFav> getAllFavourites() {
        return realm.c(BeanFav.class).a();
    }
}
