/*
 * Each call to show() builds and shows a new dialog with log-out and quit rows. Each row's
 * listener is given this dialog so it can close it before acting. After the dialog is shown, the
 * window width is set from the screen: 90% in portrait and 50% otherwise.
 */
package org.rennenix.mixun.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.rennenix.mixun.R;

public class QuitConfirmDialog {
    private Context context;
    public QuitConfirmDialog(Context context) {
        this.context = context;
    }
    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.setting_quit_confirm_dialog);
        LinearLayout logoutLayout = (LinearLayout) dialog.findViewById(R.id.ll_logout);
        LinearLayout quitLayout = (LinearLayout) dialog.findViewById(R.id.ll_quit);

        logoutLayout.setOnClickListener(new LogoutClickListener(this, dialog));
        quitLayout.setOnClickListener(new QuitClickListener(this, dialog));
        
        // Unlike ListDialog, this sets the width after show() has displayed the window.
        dialog.show();
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // Portrait means taller than wide. For example, a 720-pixel-wide portrait screen gives
        // 648, and a 1280-pixel-wide landscape screen gives 640.
        if (metrics.heightPixels > widthPixels) {
            params.width = (int) (widthPixels * 0.9);
        } else {
            params.width = (int) (widthPixels * 0.5);
        }
        dialog.getWindow().setAttributes(params);
    }
}
