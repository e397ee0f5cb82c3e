package com.torsavel.notification;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.torsavel.R;

import java.io.IOException;

/**
 * Gets this install's push token and keeps it in the default preferences.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("push_token", token).apply();
        } catch (IOException e) {
            // no token this time
        }
    }
}
