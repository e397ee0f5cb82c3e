/*
 * Reads and writes the about text in the private "myPref" shared preferences file, using one
 * editor made in the constructor.
 */
package com.torsavel;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    int mode = Context.MODE_PRIVATE;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PreferenceHelper(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("myPref",mode);
        editor=prefs.edit();
    }

    public String getAbout(){
        // Returns the empty string when no about text has been saved.
        return prefs.getString("about","");
    }

    public void setAbout(String val){
        editor.putString("about",val);
        // commit writes at once on the calling thread. Its success result is not used.
        editor.commit();
    }



}
