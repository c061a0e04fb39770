/*
 * Main settings screen. Rows open sub-screens, toggle switches, open choice dialogs for lock time
 * and font size, run an update check, or confirm quitting. Switch states come from three stores:
 * the database profile, the Preferences singleton, and a SharedPreferences file opened in
 * initData. refreshSettings copies those stores into the views. Row clicks only flip the matching
 * switch, and onCheckedChanged is where each new value is saved. initData must open autoRunPrefs
 * before refreshSettings reads it, and it starts an update check each time it runs.
 */
package org.rennenix.mixun.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.key.ExportKeyActivity;
import org.rennenix.mixun.ui.setting.secure.RoomRecoveryActivity;
import org.rennenix.mixun.ui.setting.secure.SettingGesturePasswordActivity;
import org.rennenix.mixun.ui.setting.secure.UpdatePasswordActivity;
import org.rennenix.mixun.ui.update.UpdateChecker;
import org.rennenix.mixun.ui.update.UpdateManager;
import org.rennenix.mixun.ui.update.UpdateScheduler;
import org.rennenix.mixun.ui.update.helper.DefaultUpdateInfoParser;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternManager;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    protected static final String TAG = SettingActivity.class.getSimpleName();
    private LinearLayout lockSwitchLayout;
    private LinearLayout lockTimeLayout;
    private LinearLayout autoCheckLayout;
    private LinearLayout enterSendLayout;
    private LinearLayout startUpLayout;
    private LinearLayout fontSizeLayout;
    private LinearLayout devToolsLayout;
    private LinearLayout checkUpdateLayout;

    private TextView messageTipText;
    private TextView roomMessageText;
    private TextView clearDataText;
    private TextView editPwdText;
    private TextView recoveryRoomText;
    private TextView exportKeyText;
    private TextView lockTimeText;
    private TextView editLockPwdText;

    private SwitchButton lockOpenSwitch;
    private SwitchButton autoCheckSwitch;
    private SwitchButton enterSendSwitch;
    private SwitchButton startUpSwitch;
    private TextView fontSizeText;
    private LinearLayout lockHideLayout;
    private SharedPreferences autoRunPrefs;
    ImageView newAppBadge;
    
    private void showLockTimeDialog() {
        // The adapter is built with the stored lock time, and the choice listener receives the
        // dialog along with the activity.
        ListDialog dialog = new ListDialog(this);
        int lockTime = Preferences.getInstance().getLockTime();
        LockTimeAdapter adapter = new LockTimeAdapter(this, lockTime);
        adapter.setListener(new GestureChoiceListener(this,dialog));
        dialog.setTitle(getString(R.string.setting_lock_time));
        dialog.setAdapter(adapter);
        dialog.show();
    }
    
    private void showFontSizeDialog() {
        ListDialog dialog = new ListDialog(this);
        // This is the same profile value that refreshSettings maps to a label for fontSizeText.
        int fontSize = DatabaseManager.getProfile().getTextSize();
        FontSizeAdapter adapter = new FontSizeAdapter(this, fontSize);
        adapter.setListener(new TimeoutChoiceListener(this,dialog));
        dialog.setTitle(getString(R.string.setting_dialog_font_size_title));
        dialog.setAdapter(adapter);
        dialog.show();
       
    }
    
    private void openDevTools() {
        Intent intent = new Intent();
        intent.setClass(this, DevToolsActivity.class);
        startActivity(intent);
    }
    
    private void checkUpdate() {
        
        // The update URL is resolved through ServerAddress; showUpdateDialog uses the same one.
        Observable<String> url = Observable.just(ServerAddress.of("http://market.example/roms/app/new_update.txt"));

        // RemoteVersionFunc runs on an io thread and SettingVersionCheckAction on the main thread,
        // so the request does not block the UI.
        url.map(new RemoteVersionFunc(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SettingVersionCheckAction(this));

    }

    private void exitApp() {
        new QuitConfirmDialog(this).show();
    }
    
    /**
     * The UpdateManager-based check used by the update row; showToast is forwarded to
     * UpdateCheckCallback.
     */
    private void showUpdateDialog(boolean showToast) {
        UpdateChecker updateChecker = UpdateManager.getInstance(this);
        updateChecker.setCallback(new UpdateCheckCallback(this, updateChecker, showToast));
        updateChecker.checkUpdate(ServerAddress.of("http://market.example/roms/app/new_update.txt"), new DefaultUpdateInfoParser());
    }
    
    /**
     * Package-private, so it can run again after afterInit has attached listeners. Then any
     * setChecked that changes a switch runs onCheckedChanged, which writes the value back; for the
     * lock switch turning off, that also calls clearLockPwd.
     */
    final void refreshSettings() {
        final boolean mesTip = DatabaseManager.getProfile().isEnterSend();
        enterSendSwitch.setChecked(mesTip);

        final boolean autoCheck = DatabaseManager.getProfile().isUpdateEnable();
        autoCheckSwitch.setChecked(autoCheck);
        
        // A missing key defaults to true, so auto run counts as on until it is first turned off.
        final boolean startup = autoRunPrefs.getBoolean("mixun_auto_run", true);
        startUpSwitch.setChecked(startup);
        
        final boolean lockOpen = Preferences.getInstance().isLockOpen();
        lockOpenSwitch.setChecked(lockOpen);
        // This only hides the options; when the lock is on, the layout keeps whatever visibility
        // it already has.
        if (!lockOpen) {
            lockHideLayout.setVisibility(View.GONE);
        }
        
        // dev tools are hidden unless the build is a release build or they were enabled
        if (!"nightly".equals("release") && !Preferences.getInstance().isShowDevTools()) {
            devToolsLayout.setVisibility(View.GONE);
        } else {
            devToolsLayout.setVisibility(View.VISIBLE);
        }
        
        // Maps the stored number to a label through two parallel arrays: if the value is 2 and "2"
        // sits at index 1 of the values array, label 1 is shown. With no match, the text stays
        // unchanged.
        String fontKey = String.valueOf(DatabaseManager.getProfile().getTextSize());
        String[] fontTexts = getResources().getStringArray(R.array.prefs_font_size_setting);
        String[] fontValues = getResources().getStringArray(R.array.prefs_font_size_setting_values);
        
        // The loop is bounded by the labels array, so the values array must be at least as long.
        for (int i=0;i<fontTexts.length;i++) {
            if (fontValues[i].equals(fontKey)) {
                fontSizeText.setText(fontTexts[i]);
                break;
            }
        }
        
        // The int is turned into a string before comparing, so it matches only entries in the same
        // decimal form, e.g. "5" but not "05".
        String lockKey = String.valueOf(Preferences.getInstance().getLockTime());
        String[] lockTexts = getResources().getStringArray(R.array.prefs_lock_time_setting);
        String[] lockValues = getResources().getStringArray(R.array.prefs_lock_time_setting_values);
        
        for (int i=0;i<lockTexts.length;i++) {
            if (lockValues[i].equals(lockKey)) {
                lockTimeText.setText(lockTexts[i]);
                break;
            }
        }
    }

    private void openMsgTipMode() {
        Intent intent = new Intent(this, MsgTipModeActivity.class);
        startActivity(intent);
    }

    private void openRoomTip() {
        Intent intent = new Intent(this, RoomTipActivity.class);
        startActivity(intent);
    }

    private void clearAllMessages() {
        DialogUtil.showConfirmDialog(this, R.string.setting_message_clear_all_tip, new RoomRefreshListener(this));
    }

    private void openUpdatePassword() {
        Intent intent = new Intent(this, UpdatePasswordActivity.class);
        startActivity(intent);
    }

    private void openRoomRecovery() {
        Intent intent = new Intent();
        intent.setClass(this, RoomRecoveryActivity.class);
        startActivity(intent);
    }

    private void openExportKey() {
        Intent intent = new Intent();
        intent.setClass(this, ExportKeyActivity.class);
        startActivity(intent);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    public void initViews() {
        messageTipText = (TextView) findViewById(R.id.tv_message_tip);
        roomMessageText = (TextView) findViewById(R.id.tv_room_message);
        clearDataText = (TextView) findViewById(R.id.tv_clear_data);
        editPwdText = (TextView) findViewById(R.id.tv_edit_pwd);
        recoveryRoomText = (TextView) findViewById(R.id.tv_recovery_room);
        exportKeyText = (TextView) findViewById(R.id.tv_export_key);
        
        lockSwitchLayout = (LinearLayout) findViewById(R.id.ll_lock_switch);
        lockOpenSwitch = (SwitchButton) findViewById(R.id.sb_lock_open);
        lockTimeText = (TextView) findViewById(R.id.tv_lockTime);
        lockTimeLayout = (LinearLayout) findViewById(R.id.ll_lockTime);
        editLockPwdText = (TextView) findViewById(R.id.tv_edit_lock_pwd);
        lockHideLayout = (LinearLayout) findViewById(R.id.ll_lock_ishide);
        
        autoCheckLayout = (LinearLayout) findViewById(R.id.ll_auto_check);
        enterSendLayout = (LinearLayout) findViewById(R.id.ll_enter_send);
        startUpLayout = (LinearLayout) findViewById(R.id.ll_start_up);
        fontSizeLayout = (LinearLayout) findViewById(R.id.ll_font_size);

        autoCheckSwitch = (SwitchButton) findViewById(R.id.sb_auto_check);
        enterSendSwitch = (SwitchButton) findViewById(R.id.sb_enter_send);
        startUpSwitch = (SwitchButton) findViewById(R.id.sb_start_up);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
        devToolsLayout = (LinearLayout) findViewById(R.id.ll_dev_tools);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.ll_check_update);
        newAppBadge = (ImageView) findViewById(R.id.iv_new_app);
        exitText = (TextView) findViewById(R.id.tv_exit_mixun);
    }

    @Override
    public void initData() {
        // Must be opened before refreshSettings reads it; MODE_MULTI_PROCESS is the platform flag
        // for a preferences file used from more than one process.
        autoRunPrefs = getSharedPreferences("mixun_auto_run_sp", MODE_MULTI_PROCESS);
        refreshSettings();
        checkUpdate();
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
        setTitleRes(R.string.setting_toolbar_title);
    }

    @Override
    public void afterInit() {
        messageTipText.setOnClickListener(this);
        roomMessageText.setOnClickListener(this);
        clearDataText.setOnClickListener(this);
        editPwdText.setOnClickListener(this);
        recoveryRoomText.setOnClickListener(this);
        exportKeyText.setOnClickListener(this);
        
        lockTimeLayout.setOnClickListener(this);
        editLockPwdText.setOnClickListener(this);
        lockSwitchLayout.setOnClickListener(this);
        // Row layouts and their switches both get listeners: a row click flips the switch, and the
        // switch change is what saves the setting.
        lockOpenSwitch.setOnCheckedChangeListener(this);
        
        autoCheckLayout.setOnClickListener(this);
        enterSendLayout.setOnClickListener(this);
        startUpLayout.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);

        autoCheckSwitch.setOnCheckedChangeListener(this);
        enterSendSwitch.setOnCheckedChangeListener(this);
        startUpSwitch.setOnCheckedChangeListener(this);
        devToolsLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_lock_open:
                // Saved before the branch, so the flag is already updated when onLockOpened runs.
                Preferences.getInstance().setLockOpen(isChecked);
                Logger.verbose(TAG, "save to sp==" + Boolean.toString(isChecked));
                if (!isChecked) {
                    // Turning the lock off also calls clearLockPwd and hides the lock options.
                    Preferences.getInstance().clearLockPwd();
                    lockHideLayout.setVisibility(View.GONE);

                } else {
                    LockPatternManager.getInstance().onLockOpened();
                    lockHideLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.sb_auto_check:
                DatabaseManager.getProfile().setUpdateEnable(isChecked);
                // The new flag is written to the profile first, then the update check is
                // rescheduled.
                UpdateScheduler.scheduleUpdateCheck();
                break;
            case R.id.sb_enter_send:
                DatabaseManager.getProfile().setEnterSend(isChecked);
                break;
            case R.id.sb_start_up:
                // commit() writes synchronously and returns whether the write succeeded; the
                // result is not checked.
                autoRunPrefs.edit().putBoolean("mixun_auto_run", isChecked).commit();
                
                break;

            default:
                break;
        }
    }
    
    private TextView exitText;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message_tip:
                openMsgTipMode();
                break;
            case R.id.tv_room_message:
                openRoomTip();
                break;
            case R.id.tv_clear_data:
                clearAllMessages();
                break;
            case R.id.tv_edit_pwd:
                openUpdatePassword();
                break;
            case R.id.tv_recovery_room:
                openRoomRecovery();
                break;
            case R.id.tv_export_key:
                openExportKey();
                break;
            case R.id.ll_lock_switch:
                lockOpenSwitch.setChecked(lockOpenSwitch.isChecked() ? false : true);
                break;
            case R.id.ll_lockTime:
                showLockTimeDialog();
                break;
            case R.id.tv_edit_lock_pwd:
                openGesturePassword();
                break;
            case R.id.ll_auto_check:
                autoCheckSwitch.setChecked(autoCheckSwitch.isChecked() ? false : true);
                break;
            case R.id.ll_enter_send:
                enterSendSwitch.setChecked(enterSendSwitch.isChecked() ? false : true);
                break;
            case R.id.ll_start_up:
                startUpSwitch.setChecked(startUpSwitch.isChecked() ? false : true);
                break;
            case R.id.ll_font_size:
                showFontSizeDialog();
                break;
            case R.id.ll_dev_tools:
                openDevTools();
                break;
            case R.id.ll_check_update:
                showUpdateDialog(true);
                break;
            case R.id.tv_exit_mixun:
                exitApp();
                break;
            default:
                break;
        }
    }
    
    public void openGesturePassword() {
        Intent intent = new Intent(this, SettingGesturePasswordActivity.class);
        // Marks the intent with isFromSetting = true for SettingGesturePasswordActivity.
        intent.putExtra("isFromSetting", true);
        startActivity(intent);
    }

}
