/*
 * Non-cancelable share confirmation built from one layout: a "share to" line, optional text, an
 * optional image, and confirm and cancel views. Callers fill these parts through the setters, hide
 * the ones they don't need and attach click listeners. The constructor builds the AlertDialog
 * once, and show and dismiss only toggle it. Back presses and outside taps are ignored, so dismiss
 * is the only way to close it.
 */
package org.rennenix.mixun.ui.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;

public class ShareDialog {
    private ImageView imageView;
    private TextView shareToView;
    private TextView shareView;
    private TextView confirmView;
    private TextView cancelView;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public ShareDialog(Activity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_view, null, false);
        shareToView = (TextView) contentView.findViewById(R.id.tv_shareTo);
        shareView = (TextView) contentView.findViewById(R.id.tv_share);
        imageView = (ImageView) contentView.findViewById(R.id.iv_share);
        confirmView = (TextView) contentView.findViewById(R.id.share_confirm);
        cancelView = (TextView) contentView.findViewById(R.id.share_cancel);

        builder = new AlertDialog.Builder(context, R.style.ShareDialogStyle);
        builder.setView(contentView);
        builder.setCancelable(false);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void setShareTo(String shareTo) {
        String textTips = AppState.getInstance().getContext().getResources().getString(R.string.share_image_to);
        // The string resource is a format pattern, read through the application context from
        // AppState and filled with the target name.
        String text = String.format(textTips, shareTo);
        shareToView.setText(text);
    }

    public void setShareText(String text) {
        shareView.setText(text);
    }

    /**
     * GONE removes the view from layout, so the dialog shrinks instead of leaving an empty gap.
     */
    public void hideShareText() {
        shareView.setVisibility(View.GONE);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void hideImage() {
        imageView.setVisibility(View.GONE);
    }

    /**
     * Listeners are set directly on the views, so they can be set before or after show; a click
     * does not close the dialog by itself.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
