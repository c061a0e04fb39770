/*
 * Wraps a non-cancelable platform Dialog that shows a title, a list and a cancel row. The
 * constructor inflates the layout and finds the views, so setAdapter and setTitle work before
 * show. show sets the window width from the screen and then displays the dialog. The dialog field
 * is package-visible so DialogDismissListener can close it.
 */
package org.rennenix.mixun.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.rennenix.mixun.R;

public class ListDialog {
    Dialog dialog;
    private Context context;
    private ListView listView;
    private TextView titleView;
    private LinearLayout cancelLayout;

    public ListDialog(Context context) {
        this.context = context;

        dialog = new Dialog(this.context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.setting_item_dialog);
        // The back key and touches outside don't close it; only the cancel row or dismiss() does.
        dialog.setCancelable(false);
        initViews();
    }

    private void adjustWidth(final Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // A portrait screen (taller than wide) gets 90% of the width, any other gets 50%. For
        // example, a 1080-pixel-wide portrait screen gives 972, and a 1920-pixel-wide landscape
        // screen gives 960.
        if (metrics.heightPixels > widthPixels) {
            params.width = (int) (widthPixels * 0.9);
        } else {
            params.width = (int) (widthPixels * 0.5);
        }
        dialog.getWindow().setAttributes(params);
    }

    private void initViews() {
        listView = (ListView) dialog.findViewById(R.id.lv_setting_item);
        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        cancelLayout = (LinearLayout) dialog.findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(new DialogDismissListener(this));
    }

    public void show() {
        adjustWidth(dialog);
        dialog.show();
    }

    public void setAdapter(final BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setTitle(final String title) {
        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
