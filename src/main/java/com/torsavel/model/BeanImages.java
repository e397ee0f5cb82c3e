/*
 * Gson fills one images answer from the JSON: a status, a message and the list of image entries.
 * Detail is Serializable so that a whole list can travel in an Intent extra to the viewer screens.
 */
package com.torsavel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the server's images answer; field names match the JSON.
 */
public class BeanImages {
    private String status;
    private String message;
    /**
     * Public and filled by Gson; it stays null when the answer has no details field.
     */
    public ArrayList<Detail> details;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public static class Detail implements Serializable {
        private String id;
        private String cat_id;
        private String image;

        public Detail(String id, String cat_id, String image) {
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
}
