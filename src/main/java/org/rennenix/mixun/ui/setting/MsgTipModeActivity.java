/*
 * Edits the message tip settings kept in the database profile. A master switch shows or hides the
 * options, and the voice and vibrate switches are folded into one integer mode. initData copies
 * the profile into the switches, and onCheckedChanged writes each change straight back. The mode
 * is updated by arithmetic on the stored value rather than by reading both switches, so it stays
 * right only while the stored mode matches what the switches show.
 */
package org.rennenix.mixun.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.kyleduo.switchbutton.SwitchButton;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;

public class MsgTipModeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = MsgTipModeActivity.class.getSimpleName();

    private LinearLayout messageTipLayout;
    private SwitchButton messageTipSwitch;
    private SwitchButton voiceSwitch;
    private SwitchButton vibrateSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.setting_msg_tip_mode_activity;
    }

    @Override
    public void initViews() {
        messageTipLayout = (LinearLayout) findViewById(R.id.ll_message_tip);
        messageTipSwitch = (SwitchButton) findViewById(R.id.sb_msg_tip);
        voiceSwitch = (SwitchButton) findViewById(R.id.sb_voice);
        vibrateSwitch = (SwitchButton) findViewById(R.id.sb_vibrate);
    }

    @Override
    public void initData() {
        // tip mode: 1 = voice, 2 = vibrate, 3 = both
        int tipMode = DatabaseManager.getProfile().getMsgTipMode();
        Logger.info(TAG, "message_tip_mode : " + tipMode);
        // A stored value outside 0 to 3 matches no case and leaves both switches as the layout
        // sets them.
        switch (tipMode) {
            case 0:
                voiceSwitch.setChecked(false);
                vibrateSwitch.setChecked(false);
                break;
            case 1:
                voiceSwitch.setChecked(true);
                vibrateSwitch.setChecked(false);
                break;
            case 2:
                voiceSwitch.setChecked(false);
                vibrateSwitch.setChecked(true);
                break;
            case 3:
                voiceSwitch.setChecked(true);
                vibrateSwitch.setChecked(true);
                break;
        }
         boolean status = DatabaseManager.getProfile().isMsgTipStatus();
         Logger.info(TAG, "message_tip_status : " + status);
         messageTipSwitch.setChecked(status);
         // The option rows are visible only while the master switch is on.
         if (status) {
         messageTipLayout.setVisibility(View.VISIBLE);
         } else {
         messageTipLayout.setVisibility(View.GONE);
         }
    }

    @Override
    public void afterInit() {
        // If these listeners were attached before the setChecked calls in initData, each of those
        // calls would run onCheckedChanged and shift the stored mode.
        messageTipSwitch.setOnCheckedChangeListener(this);
        voiceSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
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
        setTitleRes(R.string.setting_toolbar_msg_tip_title);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The current mode is read on every change; voice adds or removes 1 and vibrate adds or
        // removes 2. For example, mode 1 (voice only) with vibrate turned on gives 1 + 2 = 3, and
        // then turning voice off gives 3 - 1 = 2.
        int mode = DatabaseManager.getProfile().getMsgTipMode();
        Logger.info(TAG, "message_tip_mode_before : " + mode);
        switch (id) {
            case R.id.sb_msg_tip:
                if (isChecked) {
                    messageTipLayout.setVisibility(View.VISIBLE);
                    // The master switch changes only the status flag; mode passes through
                    // unchanged and is saved again below.
                    DatabaseManager.getProfile().setMsgTipStatus(true);
                } else {
                    messageTipLayout.setVisibility(View.GONE);
                    DatabaseManager.getProfile().setMsgTipStatus(false);
                }
                break;
            case R.id.sb_voice:
                if (isChecked) {
                    mode++;
                } else {
                    mode--;
                }
                break;
            case R.id.sb_vibrate:
                if (isChecked) {
                    mode += 2;
                } else {
                    mode -= 2;
                }
                break;
            default:
                mode = 2;
                break;
        }
        Logger.info(TAG, "message_tip_mode_after : " + mode);
        // Saved for every switch event, including the master switch, where the value is the one
        // just read.
        DatabaseManager.getProfile().setMsgTipMode(mode);
    }

}
