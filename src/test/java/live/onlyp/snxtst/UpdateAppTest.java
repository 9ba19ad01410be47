/*
 * Checks the self-update path, in which MainActivity checks for a newer version, downloads the
 * update APK into the public Download folder, and starts an ACTION_VIEW installer intent. A
 * download-complete broadcast also opens the saved file. Setup clears FileProvider's root cache
 * and points the public directory at external storage, so that the file path and its content URI
 * agree in each test. nextViewIntent drains the started-activity queue until it finds a view
 * intent and drops any others. The last test checks both the content URI given on current Android
 * and the file URI given once SDK_INT is set to Android 6.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // FileProvider keeps the roots it first resolved, but Robolectric gives each test a new external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As on a device, the public Download folder is the one under the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent nextViewIntent() {
        // Each call pops one started activity, so skipped non-view intents are gone for later
        // calls. It returns null once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static File download() {
        // The fixed place the update is expected at: Download/IPTVUpdate.apk under external
        // storage.
        return new File(Environment.getExternalStorageDirectory() + "/Download/", "IPTVUpdate.apk");
    }

    @Test
    public void olderVersionDownloadsTheUpdateAndStartsTheInstaller() throws Exception {
        // Keeps the package's own version, which this test treats as older, so setup leads to a
        // download and an installer start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] install = new Intent[1];
        XtreamSyncTest.await(() -> (install[0] = nextViewIntent()) != null);

        // The downloaded file must equal, byte for byte, the APK kept under stubs/data.
        byte[] apk = Files.readAllBytes(Paths.get("stubs/data/app/snxtst-1.4.apk"));
        assertArrayEquals(apk, Files.readAllBytes(download().toPath()));
        assertEquals(APK_TYPE, install[0].getType());
        // The installer gets a content URI from the app's provider rather than a file path, with
        // read permission granted on it.
        assertEquals(FileProvider.getUriForFile(app, "live.onlyp.snxtst.provider", download()), install[0].getData());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void latestVersionIsOfferedNothing() throws Exception {
        // Reporting version 1.4 makes the installed app the latest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4";
        Robolectric.buildActivity(MainActivity.class).setup();
        // The API log line expected for the check: the app key, the installed version and an empty
        // reply.
        String check = "checkupdate " + app.getString(R.string.app_key) + " 1.4 -> {}";
        XtreamSyncTest.await(() -> PingTest.apiLog().contains(check));
        // The log line only shows that the reply arrived, so the sleep and the idle give any
        // follow-up work time to run before the test checks that nothing started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextViewIntent());
        assertFalse(download().exists());
    }

    @Test
    public void downloadCompleteOpensTheDownloadedUpdate() throws Exception {
        download().getParentFile().mkdirs();
        // Writes a file where the download would be, so the broadcast has something to open.
        Files.write(download().toPath(), "update".getBytes(StandardCharsets.UTF_8));

        // The broadcast carries no extras, yet the app still opens the file at the fixed path.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FileProvider.getUriForFile(app, "live.onlyp.snxtst.provider", download()), nextViewIntent().getData());

        // Before Android 7 the installer is given the file itself.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Set back in finally, so SDK_INT changes even if the broadcast throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        Intent install = nextViewIntent();
        // A file URI built from the absolute path, rather than a content URI.
        assertEquals("file://" + download(), install.getDataString());
        assertEquals(APK_TYPE, install.getType());
    }
}
