/*
 * Exercises the viewer's download and share buttons in a Robolectric activity holding one image of
 * category 5. The cases are offline, storage permission refused, a request that returns empty, and
 * permission granted with the image server running. viewer() builds that activity. The permission
 * tests hand the result to onRequestPermissionsResult themselves under request code 1, since
 * Robolectric only records the request as a started activity. The granted test then shares the
 * file its download saved, so its two halves must run in that order.
 */
package com.torsavel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.torsavel.model.BeanImages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share and download in the viewer. */
public class ShareDownloadTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The image URL follows the server's /files/<cat_id>/<name> form, so the granted test
     * downloads img01.png from the folder of category 5.
     */
    private ImageGallery viewer() {
        ArrayList<BeanImages.Detail> list = new ArrayList<>();
        list.add(new BeanImages.Detail("img01.png", "5", "http://localhost:8080/files/5/img01.png"));
        Intent intent = new Intent().putExtra("list", list).putExtra("current_pos", 0).putExtra("cat_id", "5");
        return Robolectric.buildActivity(ImageGallery.class, intent).setup().get();
    }

    @Test
    public void offlineShowsAToast() {
        offline();
        viewer().findViewById(R.id.btnDownload).performClick();
        // The click must stop at the connectivity check; only the toast text is checked.
        assertEquals("Can't Connect to server.Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedOpensTheSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ImageGallery viewer = viewer();
        viewer.findViewById(R.id.btnShare).performClick();
        // With the permission denied, the click starts the permission request instead of the
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
        // The denial is handed back under request code 1, as the system would after its dialog.
        viewer.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must open the app's details page in system settings, addressed by a
        // package URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.torsavel", settings.getDataString());
    }

    @Test
    public void anInterruptedPermissionRequestDoesNothingInEitherViewer() {
        // Empty arrays are what a request cut short returns; neither viewer may throw or show a
        // dialog for them.
        viewer().onRequestPermissionsResult(1, new String[0], new int[0]);
        // The favourites viewer is built with only a position.
        Intent intent = new Intent().putExtra("current_pos", 0);
        Robolectric.buildActivity(FavouriteGallery.class, intent).setup().get()
                .onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantedDownloadSavesTheFileAndShareOffersIt() throws Exception {
        startServer();
        // Denied first so that the click goes through the request; granting before the result lets
        // the download itself write to storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ImageGallery viewer = viewer();
        viewer.findViewById(R.id.btnDownload).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        viewer.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The download finishes later, so the test waits for its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Saved to ") && toast.endsWith("img01.png"));
        // The saved path is read out of the toast and compared by size with the file the server
        // sent.
        File file = new File(toast.substring("Saved to ".length()));
        assertEquals(new File("stubs/server/images/5/img01.png").length(), file.length());

        viewer.findViewById(R.id.btnShare).performClick();
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
