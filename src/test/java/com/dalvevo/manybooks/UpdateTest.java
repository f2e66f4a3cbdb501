/*
 * Tests the update flow and UpdateChecker against the local server's update_info.json and APK. The
 * flow runs in a fixed order: startMain shows CustomUpdateDialog, the positive button asks for the
 * install permission, and a granted result starts the download. Once the file is saved, the app
 * shows InstallConfirmationDialog, whose button starts the installer through the app's
 * FileProvider.
 */
package com.dalvevo.manybooks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.dalvevo.manybooks.stubs.AppHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aNewerVersionIsOfferedDownloadedAfterThePermissionAndInstalledThroughTheFileProvider() throws Exception {
        // Without the install permission, the positive button must first send the user to the
        // unknown-sources settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = AppHost.startMain();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();

        update.findViewById(R.id.positiveButton).performClick();
        // The settings screen is opened for a result, and the URI names this app's package.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.dalvevo.manybooks", settings.getDataString());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission is granted before the RESULT_OK result arrives, so the activity goes on
        // to download.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InstallConfirmationDialog);
        // A ProgressDialog must have been shown during the download, and the saved booksyard.apk
        // must match the served APK byte for byte.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog));
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "booksyard.apk");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/data/files/manybooks-1.5.apk")), Files.readAllBytes(apk.toPath()));

        ShadowDialog.getLatestDialog().findViewById(R.id.installButton).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's FileProvider under its "downloads" path,
        // with the APK MIME type and a read grant.
        assertEquals("content://com.dalvevo.manybooks.fileprovider/downloads/booksyard.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelClosesTheUpdateDialog() throws Exception {
        AppHost.startMain();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.negativeButton).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void theCheckReportsANewerVersionTheSameVersionAndAFailure() throws Exception {
        JsonObject info = AppHost.server().data().getAsJsonObject("update");
        List<String> outcomes = new ArrayList<>();
        // The listener records each callback as a string in arrival order, so all three results
        // can be compared as one list.
        UpdateChecker.UpdateCheckListener listener = new UpdateChecker.UpdateCheckListener() {
            public void onUpdateAvailable(String apkDownloadUrl) {
                outcomes.add("available " + apkDownloadUrl);
            }

            public void onUpdateNotAvailable() {
                outcomes.add("not available");
            }

            public void onUpdateCheckFailed(String errorMessage) {
                outcomes.add(errorMessage);
            }
        };
        String server = AppHost.server().baseUrl();
        new UpdateChecker(RuntimeEnvironment.getApplication(), listener, server).checkAppUpdate();
        // Each check waits for one more outcome before the next check starts, which keeps the
        // outcomes in order.
        AppHost.idleUntil(() -> outcomes.size() == 1);
        // The second check must report no update with latestVersionCode set to 4. The finally
        // block puts back 5 for the other tests sharing the server.
        info.addProperty("latestVersionCode", 4);
        try {
            new UpdateChecker(RuntimeEnvironment.getApplication(), listener, server).checkAppUpdate();
            AppHost.idleUntil(() -> outcomes.size() == 2);
        } finally {
            info.addProperty("latestVersionCode", 5);
        }
        new UpdateChecker(RuntimeEnvironment.getApplication(), listener, "http://127.0.0.1:1/").checkAppUpdate();
        AppHost.idleUntil(() -> outcomes.size() == 3);

        assertEquals(List.of("available " + server + "files/manybooks-1.5.apk", "not available",
                "Failed to connect to update server."), outcomes);
    }
}
