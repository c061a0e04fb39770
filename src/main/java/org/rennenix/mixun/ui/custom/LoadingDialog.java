/*
 * Non-cancelable dialog that shows a loading message from a custom layout. The layout and
 * AlertDialog are built once in the constructor; show displays the dialog and then sets its window
 * width to two thirds of the screen width. setMessage only changes the tip text view.
 */
package org.rennenix.mixun.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;

public class LoadingDialog {
	private TextView tipView;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	public LoadingDialog(Activity context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
		tipView = (TextView) layout.findViewById(R.id.tv_loading_tip);
		builder = new AlertDialog.Builder(context, R.style.CustomDialogStyle);
		builder.setView(layout);
		// Back presses and outside taps don't close it; only dismiss does.
		builder.setCancelable(false);
		dialog = builder.create();
	}
	
	public void show(){
		dialog.show();

		WindowManager windowManager = (WindowManager) AppState.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		lp.width = outMetrics.widthPixels;
		lp.height = outMetrics.heightPixels;
		
		// Applied after dialog.show on every show; for example, a 1080 px wide screen gives a 720
		// px wide dialog.
		WindowManager.LayoutParams para = dialog.getWindow().getAttributes();
		para.width = lp.width * 2 / 3;
		dialog.getWindow().setAttributes(para);
	}
	
	public void setMessage(int resId){
		// The resource is resolved through the application context from AppState, not through the
		// activity.
		String tip = AppState.getInstance().getContext().getResources().getString(resId);
		setMessage(tip);
	}
	
	public void setMessage(String message){
		tipView.setText(message);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}
