/*
 * Follows the splash screen into home. Online, it starts the push registration service and moves
 * on once the ad stub reports no fill. Offline, it moves after a fixed delay. A splash paused
 * during the wait moves nowhere. Time passes only as the main looper is idled, so each idleFor
 * sets exactly how much of the delay has gone by.
 */
package com.torsavel;

import android.content.Intent;

import com.torsavel.notification.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, then home. */
public class StartTest extends AppTest {

    @Test
    public void onlineStartsPushAndOpensHomeOnceTheAdFails() throws Exception {
        startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the push registration service during setup, before any time has
        // passed.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(splash.getApplication()).getNextStartedService().getComponent().getClassName());
        // The ad stub reports no fill on the main looper; one second of idling covers that report
        // and the move to home.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Home is set up with the intent the splash sent, to show that it starts from it.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void offlineOpensHomeAfterTwoAndAHalfSeconds() {
        offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2400 ms nothing has started; 100 ms more, 2500 in all, starts home.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashDuringTheDelayStopsTheMove() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing must cancel the move, even with 3000 ms idled, longer than either wait above.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
