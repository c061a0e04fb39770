package org.rennenix.mixun.ui;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.setting.DevToolsActivity;

/**
 * Long press on the About logo: switches the developer tools entry of the settings on and opens
 * the developer tools.
 */
class DevToolsLongClickListener implements View.OnLongClickListener {
  final AboutActivity activity;

  DevToolsLongClickListener(AboutActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View v) {
    Preferences.getInstance().setShowDevTools(true);
    activity.startActivity(new Intent(activity, DevToolsActivity.class));
    return true;
  }
}
