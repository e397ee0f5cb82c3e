/*
 * Checks two background parts against the running application. The connectivity receiver must set
 * AdPolicy.isOnline on each CONNECTIVITY_ACTION broadcast. The push registration service stores a
 * push_token, which must hold the configured sender id and stay the same across runs.
 */
package com.torsavel;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.torsavel.notification.RegistrationIntentService;
import com.torsavel.parsing.AdPolicy;
import com.torsavel.parsing.CheckConnectivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connectivity receiver and push registration. */
public class ServicesTest extends AppTest {

    @Test
    public void connectivityBroadcastSetsTheOnlineFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered at runtime, so the test waits until the application lists it;
        // a broadcast sent before that would reach nobody.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof CheckConnectivity));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is run until idle before the flag is
        // read.
        shadowOf(getMainLooper()).idle();
        assertTrue(AdPolicy.isOnline);
        offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertFalse(AdPolicy.isOnline);
    }

    @Test
    public void registrationKeepsTheSameTokenOnEveryRun() {
        Application app = RuntimeEnvironment.getApplication();
        // handleIntent runs the service's work on the test thread, so the token is stored by the
        // time it returns.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("push_token", null);
        assertTrue(token, token.contains(app.getString(R.string.gcm_defaultSenderId)));
        // A second run must leave the stored token unchanged.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("push_token", null));
    }
}
