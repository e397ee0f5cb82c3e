/*
 * Holds one favourite for Realm: an image's id, its category id and its URL, set through the
 * three-argument constructor and only read afterwards.
 */
package com.torsavel.model;

import io.realm.RealmObject;

/**
 * A stored favourite: the image's id, category id and URL.
 */
public class BeanFav extends RealmObject {
    private String id;
    private String cat_id;
    private String image;

    /**
     * Realm needs a public no-argument constructor to build the objects it reads back.
     */
    public BeanFav() {
    }

    public BeanFav(String id, String cat_id, String image) {
        this.id = id;
        this.cat_id = cat_id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getImage() {
        return image;
    }
}
