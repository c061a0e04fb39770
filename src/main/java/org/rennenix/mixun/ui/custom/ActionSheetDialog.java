/*
 * Bottom-anchored dialog that shows a list of string items above a cancel button, sliding in on
 * show and sliding out before it really closes. Items are appended with addItem into a
 * MenuAdapter, and taps and cancels go through small listener classes back to the
 * ActionSheetListener set here. Closing happens in two steps: dismiss only starts the hide
 * animation, and HideAnimationListener calls dismissNow when the animation ends.
 */
package org.rennenix.mixun.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import org.rennenix.mixun.R;

public class ActionSheetDialog  extends Dialog {
    private View contentView;
    private Button cancelButton;
    private ListView itemList;

    /**
     * Package-visible so ItemClickListener can read the tapped label back by its position.
     */
    ArrayAdapter adapter;
    /**
     * Null until setListener is called; the listener classes check for null before calling it.
     */
    ActionSheetListener listener;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * True from the start of the hide animation until dismissNow runs, so a second dismiss does
     * not restart the animation.
     */
    private boolean dismissing;

    public ActionSheetDialog(Context context) {
        super(context, R.style.ActionSheetDialog);

        getWindow().setGravity(Gravity.BOTTOM);
        initViews(context);
    }

    /**
     * Looks up FLAG_NEEDS_MENU_KEY by reflection so the code still runs where the field is absent;
     * a missing field is ignored, and an access failure is only logged.
     */
    private void addLegacyOverflowButton2() {
        Window window = getWindow();
        try {
            java.lang.reflect.Field needsMenuKey = WindowManager.LayoutParams.class
                    .getField("FLAG_NEEDS_MENU_KEY");
            window.addFlags(needsMenuKey.getInt(null));
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException e) {
            Log.w("sheet.example", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
    }

    private void initViews(Context context) {
        contentView  = View.inflate(context, R.layout.dialog_action_sheet, null);
        cancelButton = (Button) contentView.findViewById(R.id.menu_cancel);
        itemList     = (ListView) contentView.findViewById(R.id.menu_items);
        adapter      = new MenuAdapter(this, context, R.layout.action_sheet_menu_item);

        itemList.setAdapter(adapter);
        setContentView(contentView);
        loadAnimations(context);

        cancelButton.setOnClickListener(new CancelClickListener(this));
        itemList.setOnItemClickListener(new ItemClickListener(this));
        setOnCancelListener(new CancelListener(this));
    }

    /**
     * Called by HideAnimationListener when the slide-out ends; it does the framework dismissal and
     * clears the flag, so the sheet can be dismissed again after a later show.
     */
    final void dismissNow() {
        super.dismiss();
        dismissing = false;
    }

    private void loadAnimations(Context context) {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_up);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_down);
        hideAnimation.setAnimationListener(new HideAnimationListener(this));
    }

     public ActionSheetDialog addItem(String label) {
         adapter.add(label);
         return this;
     }

    public void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    /**
     * Also reached through cancel(), since Dialog.cancel calls dismiss, so cancel and menu-key
     * closes animate too.
     */
    @Override
	public void dismiss() {
        if (!dismissing) {
            dismissing = true;
            contentView.startAnimation(hideAnimation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The menu key closes the sheet with the same animation; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
	public void show() {
        // Refreshes the list before showing, so items added since the last show are drawn.
        adapter.notifyDataSetChanged();
        addLegacyOverflowButton2();
        super.show();
        // Started after super.show, so the content view is already attached to the window.
        contentView.startAnimation(showAnimation);
    }
}
