/*
 * Static helpers and flags used across the app: whether the store app is installed, a modulo test
 * on list positions, and the API key read from resources.
 */
package com.torsavel.parsing;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torsavel.R;

public class AdPolicy {
    // The one shared connectivity flag.
    public static boolean isOnline;
    public static boolean adEnabled = true;

    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True at positions 0, every, 2·every and so on: for every 5, positions 0, 5 and 10 pass. Zero
     * for every throws ArithmeticException.
     */
    public static boolean shouldShowAd(int position, int every) {
        return position % every == 0;
    }

    public static String getApiKey(Context context) {
        return context.getString(R.string.api_key);
    }
}
