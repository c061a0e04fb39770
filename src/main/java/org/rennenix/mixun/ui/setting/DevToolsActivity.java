/*
 * Shows developer settings: switches for printing logs and saving debug messages, a version line,
 * and an in-app upgrade flow. initData starts a background update check. fetchUpdateInfo downloads
 * and parses the update description, and showUpdateInfo offers it in a dialog. startDownload then
 * either installs an APK already on disk whose MD5 matches, or queues the file with
 * DownloadManager. The static downloadId and downloadReceiver are shared by every instance, so a
 * new receiver always replaces the previous one on the application context. Click and
 * checked-change handling live in separate listener classes that call back into the
 * package-private methods here.
 */
package org.rennenix.mixun.ui.setting;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.update.UpdateInfo;
import org.rennenix.mixun.ui.update.helper.DefaultUpdateInfoParser;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.ToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DevToolsActivity extends BaseActivity {

    protected static String TAG = DevToolsActivity.class.getSimpleName();
    private RelativeLayout printLogLayout;
    private RelativeLayout saveDebugLayout;
    private RelativeLayout versionInfoLayout;
    RelativeLayout checkUpgradeLayout;
    private SwitchButton printLogSwitch;
    private SwitchButton saveDebugSwitch;
    private TextView versionText;
    /**
     * Replaced by the id DownloadManager.enqueue returns; startDownload first queries this id and
     * stops if DownloadManager still has an entry for it.
     */
    static long downloadId = 74565L;
    /**
     * Static so a later startDownload, even from a new instance of this activity, can unregister
     * the previous receiver before registering a new one.
     */
    private static DownloadCompleteReceiver downloadReceiver;
    ImageView newAppBadge;
    /**
     * Both listeners hold this activity and are attached in afterInit, because the views they
     * serve are only assigned in initViews.
     */
    View.OnClickListener clickListener = new DevToolsClickListener(this);
    private CompoundButton.OnCheckedChangeListener checkedListener = new DevToolsCheckListener(this);

    @Override
    public int getLayoutId() {
        return R.layout.setting_devtools_activity;
    }

    @Override
    public void initViews() {
        checkUpgradeLayout = (RelativeLayout) findViewById(R.id.rl_check_upgrade);
        printLogLayout = (RelativeLayout) findViewById(R.id.rl_print_log);
        saveDebugLayout = (RelativeLayout) findViewById(R.id.rl_save_debug_message);
        versionInfoLayout = (RelativeLayout) findViewById(R.id.rl_version_info);
        versionText = (TextView) findViewById(R.id.tv_version);
        newAppBadge = (ImageView) findViewById(R.id.iv_new_app);
        printLogSwitch = (SwitchButton) findViewById(R.id.sb_print_log);
        saveDebugSwitch = (SwitchButton) findViewById(R.id.sb_save_debug_message);
    }

    @Override
    public void initData() {
        // The check runs on an io thread and reports back on the main thread, so the switch setup
        // below does not wait for it.
        this.checkUpdateAuto();

        // build type compared against "release"; release builds lock both switches on
        if ("nightly".equals("release")) {
            printLogSwitch.setChecked(true);
            printLogSwitch.setEnabled(false);
            saveDebugSwitch.setChecked(true);
            saveDebugSwitch.setEnabled(false);
        } else {
            printLogSwitch.setChecked(Preferences.getInstance().isShowLog());
            saveDebugSwitch.setChecked(Preferences.getInstance().isShowDebugMsg());
        }

        // The format string gets three arguments in order: the build label, then the version name
        // and the version code from DeviceUtils.
        String versionInfo = String.format(getString(R.string.setting_dev_tools_version_info), "release", DeviceUtils.getVersionName(this),
                DeviceUtils.getVersionCode(this));
        versionText.setText(versionInfo);
    }

    void installApk(Uri uri) {
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(install);
    }

    /**
     * Checks run in a fixed order: an existing DownloadManager entry for downloadId wins, then a
     * matching local APK is installed directly, and only otherwise is a new download queued.
     */
    void startDownload(UpdateInfo info) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            // a download with this id is already known; nothing to do
            if (cursor.moveToNext()) {
                return;
            }

        } finally {
            cursor.close();
        }

        String url = info.url;
        String apkName = url.substring(url.lastIndexOf(File.separator) + 1);
        String download_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String localFile = download_dir;
        // A separator is added only when the directory lacks one, e.g. "/sdcard/Download" + "/" +
        // "app-2.apk".
        if (!download_dir.endsWith(File.separator)) {
            localFile += File.separator;
        }
        localFile += apkName;
        File apkFile = new File(localFile);
        if (apkFile.exists()) {


            String localMd5 = FileUtils.md5Hex(apkFile);
            // A file with a different hash is deleted, so the request below can write under the
            // same name.
            if (TextUtils.equals(localMd5, info.md5)) {
                Log.v(TAG, "apk md5 = " + localMd5);

                Uri uri = FileProvider.getUriForFile(this, "org.rennenix.mixun.fileprovider", apkFile);
                installApk(uri);
                return;
            } else {
                apkFile.delete();
            }
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
        // This is the same Downloads path checked above, so a finished download is found by the
        // MD5 check on a later call.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setTitle(apkName);
        request.setDescription(info.description);

        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // Removes the receiver from an earlier call; IllegalArgumentException means it was no
        // longer registered and is ignored.
        if (downloadReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        downloadReceiver = new DownloadCompleteReceiver(this);
        // Registered on the application context so completion can still be delivered after this
        // activity finishes; the receiver holds a reference to this activity.
        getApplicationContext().registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Storing the new id makes a repeat call return early at the query above while
        // DownloadManager knows this download.
        downloadId = downloadManager.enqueue(request);

    }

    /**
     * The positive button passes the same UpdateInfo to DevToolsDownloadListener; the negative
     * button only dismisses the dialog.
     */
    void showUpdateInfo(UpdateInfo info) {
        new AlertDialog.Builder(this)
                .setTitle(String.format(getString(R.string.update_latest_version_title), info.versionName))
                .setMessage(info.description)
                .setPositiveButton(R.string.update_now, new DevToolsDownloadListener(this, info))
                .setNegativeButton(R.string.update_later, null).show();
    }

    /**
     * Blocking GET of apiUrl that returns the parsed UpdateInfo, or null when the request fails or
     * the body is empty; it must run off the main thread.
     */
    UpdateInfo fetchUpdateInfo(String apiUrl) {
        String result = null;
        URL url = null;
        HttpURLConnection httpConn = null;
        BufferedReader in = null;
        try {
            url = new URL(apiUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            InputStream inputStream = httpConn.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String tmp = "";
            // Every line, including the last, gets a trailing newline, so a body "a\nb" becomes
            // "a\nb\n".
            while ((tmp = in.readLine()) != null) {
                sb.append(tmp).append("\n");
            }
            inputStream.close();
            in.close();
            httpConn.disconnect();
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the exception path; on success the reader and the connection were already
            // closed, and closing them again has no effect.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        if (!TextUtils.isEmpty(result)) {
            return new DefaultUpdateInfoParser().parseUpdateInfo(result);

        }
        return null;
    }

    private void checkUpdateAuto() {

        Observable<String> url = Observable.just(ServerAddress.of("http://market.example/update.json"));
        // Because of subscribeOn, map runs on Schedulers.io, and VersionCheckAction receives its
        // value on the main thread, where it may touch views.
        url.map(new VersionLookupFunc(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new VersionCheckAction(this));

    }

    final void checkUpdateManual() {
        // Uses the same URL as the automatic check, but hands the result to VersionInfoAction.
        Observable<String> url = Observable.just(ServerAddress.of("http://market.example/update.json"));
        url.map(new VersionInfoFunc(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VersionInfoAction(this));

    }

    final void togglePrintLog() {
        if ("nightly".equals("release")) {
            ToastUtils.showShort(R.string.setting_dev_tools_cannot_close);
        } else {
            // Flipping the switch fires checkedListener, so a row click and a direct tap on the
            // switch end up in the same handler.
            printLogSwitch.setChecked(!printLogSwitch.isChecked());
        }
    }

    final void toggleSaveDebug() {
        if ("nightly".equals("release")) {
            ToastUtils.showShort(R.string.setting_dev_tools_cannot_close);
        } else {
            saveDebugSwitch.setChecked(!saveDebugSwitch.isChecked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.setting_dev_tools_title);
    }

    @Override
    public void afterInit() {
        printLogLayout.setOnClickListener(clickListener);
        saveDebugLayout.setOnClickListener(clickListener);
        versionInfoLayout.setOnClickListener(clickListener);

        printLogSwitch.setOnCheckedChangeListener(checkedListener);
        saveDebugSwitch.setOnCheckedChangeListener(checkedListener);
    }
}
