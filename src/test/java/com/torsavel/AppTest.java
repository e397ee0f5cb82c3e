package com.torsavel;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.squareup.picasso.Picasso;
import com.torsavel.parsing.AdPolicy;
import com.torsavel.parsing.CheckConnectivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ImageServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the image server replacement on the app's base_url port, waiting on
 * the main looper, and clearing the statics that outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private ImageServer server;

    protected void startServer() throws Exception {
        server = ImageServer.start(8080, new File("stubs/server/images"), "torsavel-key");
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, with real time for the server, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @After
    public void clearStatics() throws Exception {
        // MyApplication registers its receiver on a background thread, and the application that
        // Robolectric ends after each test unregisters it: a short test must not end before that.
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100 && shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof CheckConnectivity); i++) {
            Thread.sleep(20);
        }
        if (server != null) {
            server.stop();
        }
        setStatic(Picasso.class, "singleton", null);
        setStatic(DatabaseManager.class, "instance", null);
        AdPolicy.isOnline = false;
        AdPolicy.adEnabled = true;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
