/*
 * Covers the update flow in three cases that share UpdateManager's static instance and controller,
 * so the later two clear both before calling getInstance. In the first, the hourly alarm set by
 * MiXunService finds version 102 and the user accepts it. The test then completes the system
 * download by hand, and the install intent must point at the downloaded file. Choosing the Wi-Fi
 * option must queue the download only after a Wi-Fi connectivity broadcast. startDownload must
 * install a same-named file already in Downloads, through a content URI, only when its MD5 matches
 * the offer.
 */
package org.rennenix.mixun.ui.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.alibaba.sdk.android.oss.OSSService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.util.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void theHourlyCheckOffersTheNewVersionDownloadsItAndInstallsIt() throws Exception {
        Properties data = new Properties(); // the stand-in offers version 102, "2.0" (this build is 101)
        try (InputStream in = Files.newInputStream(new File("stubs/server/standin.properties").toPath())) {
            data.load(in);
        }
        // The loaded properties are copied with the offered version raised and written to a temp
        // file, and StandIn.DATA_PROPERTY is pointed at that file for the version check.
        data.setProperty("update.versionCode", "102");
        data.setProperty("update.versionName", "2.0");
        File dataFile = File.createTempFile("standin", ".properties");
        try (java.io.OutputStream out = Files.newOutputStream(dataFile.toPath())) {
            data.store(out, null);
        }
        System.setProperty(StandIn.DATA_PROPERTY, dataFile.getPath());
        ServerUser.create("alice", "abc123");
        byte[] apk = "MiXun 2.0 package".getBytes("UTF-8");
        // Puts the package bytes under OSSService.storageDir() at market/roms/app/mixun.apk, so
        // the download address has content to serve; the last assertions compare the fetched file
        // with these bytes.
        File object = new File(OSSService.storageDir(), "market/roms/app/mixun.apk");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), apk);

        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(MiXunService.class).create(); // it sets the hourly alarm
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose saved intent has the UPDATE_CHECK action are fired, without waiting
        // the hour; any other scheduled alarm is left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("org.rennenix.mixun.receiver.UPDATE_CHECK".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        Screens.waitFor("the update is offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The title serves as the failure message and as the checked text, so a failing run shows
        // what the dialog said; it must contain the version name 2.0.
        assertTrue(String.valueOf(shadowOf(offer).getTitle()), String.valueOf(shadowOf(offer).getTitle()).contains("2.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // the system's download manager fetches the file, then says it is complete
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        // The request is looked up by the id that UpdateManager.instance kept, which ties the
        // accepted offer to the manager's own record.
        long id = UpdateManager.instance.downloadId;
        DownloadManager.Request request = shadow.getRequest(id);
        // Robolectric's download manager fetches nothing, so the test copies the request URI's
        // content to the destination itself and marks the request successful before sending the
        // completion broadcast.
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.settle();

        // Other activities may have started earlier, so started intents are drained until the
        // first ACTION_VIEW one; if none is left, install is null and the next line fails.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // The install data must be exactly the URI the download manager gives for that id.
        assertEquals("the download manager's address", downloads.getUriForDownloadedFile(id), install.getData());
    }

    @Test
    public void updateOnWifiDownloadsOnceWifiConnects() throws Exception {
        UpdateManager.instance = null; // the other case's manager keeps that case's application
        // Clearing both statics makes getInstance build a new manager for this case.
        UpdateManager.controller = null;
        Context app = RuntimeEnvironment.getApplication();
        UpdateInfo info = new UpdateInfo();
        info.versionName = "2.0";
        info.url = "http://example.invalid/mixun.apk";
        ((UpdateController) UpdateManager.getInstance(app)).onNewVersion(info);
        // The offer comes from onNewVersion with only a name and a URL set; BUTTON_NEUTRAL is the
        // choice this case treats as updating on Wi-Fi.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.settle();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active, connected network before CONNECTIVITY_ACTION is sent, so
        // whatever handles the broadcast finds Wi-Fi when it checks.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Screens.waitFor("the update downloads on Wi-Fi", () -> shadowOf(downloads).getRequestCount() == 1);
    }

    @Test
    public void aFileOfTheSameNameInDownloadsIsInstalledThroughTheAppsProviderOnlyWhenItsMd5MatchesTheOffer() throws Exception {
        UpdateManager.instance = null;
        UpdateManager.controller = null;
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath()); // Downloads inside it, as on a device
        // A file named mixun.apk, like the last segment of the offered URL, but holding other
        // bytes, is placed in Downloads beforehand.
        File other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mixun.apk");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "another package".getBytes("UTF-8"));
        UpdateInfo info = new UpdateInfo();
        info.url = "http://example.invalid/mixun.apk";
        info.md5 = "0123456789abcdef0123456789abcdef";
        ((UpdateController) UpdateManager.getInstance(app)).startDownload(info);
        // With an MD5 that the file does not have, the call starts no activity and queues one
        // download request instead.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // Setting md5 to the file's own digest makes the next call take the existing file.
        info.md5 = FileUtils.md5Hex(other);
        ((UpdateController) UpdateManager.getInstance(app)).startDownload(info);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme()); // a file:// address in an intent throws from Android 7
        // Reading the content URI through the resolver must give the existing file's bytes, which
        // shows that the URI maps to that file.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals("another package", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
