/*
 * Screen for the gallery held by the GalleryManager singleton: a GalleryFragment shows the items,
 * and a panel offers delete, export and share for the current selection. The mode (DISPLAY, SHARE
 * or CHOOSE) lives in the manager, not in this activity; the activity registers as a mode
 * listener, and updateMode re-labels the action text, shows or hides the panel, and refreshes the
 * action bar and fragment. Share targets picked in ShareActivity come back through
 * onActivityResult and are sent by ShareImagesTask.
 */
package org.rennenix.mixun.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.util.Logger;

public class GalleryActivity extends BaseActivity implements ModeListener {

	public static final String TAG = GalleryActivity.class.getSimpleName();

	/**
	 * The mode is stored in the manager before the activity starts, because the screen reads its
	 * mode from there and onCreate clears items and selection but leaves the mode alone; a null
	 * mode means DISPLAY.
	 */
	public static void start(Activity activity, GalleryMode mode) {
		Intent intent = new Intent();
		intent.setClass(activity, GalleryActivity.class);
		if (mode == null) {
			mode = GalleryMode.DISPLAY;
		}
		GalleryManager.getInstance().setMode(mode);
		activity.startActivity(intent);
	}

	// -- data fields --
	GalleryFragment galleryFragment;

	// -- view fields --
	private LinearLayout panel;
	private ImageButton deleteButton;
	private ImageButton exportButton;
	private ImageButton shareButton;
	private TextView actionText;

	// -- view operator fields --
	private View.OnClickListener toggleListener = new ToggleShareClickListener(
			this);

	private View.OnClickListener shareListener = new ShareClickListener(
			this);

	private View.OnClickListener exportListener = new ExportClickListener(
			this);

	private View.OnClickListener deleteListener = new DeleteClickListener(
			this);

	private FragmentManager fragmentManager;

	private void updateMode() {
		GalleryMode mode = GalleryManager.getInstance().getMode();
		// CHOOSE hides the action text instead of re-labelling it, and both SHARE and CHOOSE show
		// the action panel.
		switch (mode) {
		case DISPLAY:
			actionText.setText(R.string.global_action_choose);
			hidePanel();
			break;
		case SHARE:
			actionText.setText(R.string.global_action_cancel);
			showPanel();
			break;
		case CHOOSE:
			actionText.setVisibility(View.GONE);
			showPanel();
			break;
		default:
			break;
		}
		updateActionBar();
		galleryFragment.refreshAdapter();
	}

	@Override
	public int getLayoutId() {
		return R.layout.image_gallery_activity;
	}

	@Override
	public void initViews() {
		panel = (LinearLayout) findViewById(R.id.rl_panel);
		deleteButton = (ImageButton) findViewById(R.id.ib_delete);
		exportButton = (ImageButton) findViewById(R.id.ib_export);
		shareButton = (ImageButton) findViewById(R.id.ib_action);
	}

	@Override
	public void initData() {
		GalleryManager.getInstance().clearSelected();
		galleryFragment = new GalleryFragment();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.fl_content, galleryFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void afterInit() {
		// actionText is assigned in onToolbarReady, so that must have run before this point.
		actionText.setOnClickListener(toggleListener);
	}

	@Override
	public void onBackClicked() {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; the chosen ids come as a "peerid" list, or failing that a
		// "roomid" list, which marks the share as going to rooms.
		if (-1 == resultCode) {
			Logger.debug(TAG, "onActivityResult...");
			boolean isRoom = false;
			ArrayList<String> selectList = data
					.getStringArrayListExtra("peerid");
			if (selectList == null) {
				selectList = data.getStringArrayListExtra("roomid");
				isRoom = true;
			}
			Logger.verbose(TAG, "size==" + selectList.size());
			for (String str : selectList) {
				Logger.verbose(TAG, "id==" + str);
			}
			new ShareImagesTask(this, isRoom)
					.executeOnExecutor(ThreadPools.fixedPool, new ArrayList[] { selectList });
		}
	}

	@Override
	public void onBackPressed() {
		GalleryMode mode = GalleryManager.getInstance().getMode();
		switch (mode) {
		case DISPLAY:
			finish();
			break;
		// Back in SHARE mode drops the selection and returns to DISPLAY instead of closing the
		// screen.
		case SHARE:
			GalleryManager.getInstance().clearSelected();
			GalleryManager.getInstance().setMode(GalleryMode.DISPLAY);
			break;
		case CHOOSE:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.addActivity(this);
		// Items and selection are cleared on entry and again on exit so one gallery session leaves
		// nothing for the next; onDestroy also resets the mode to DISPLAY and empties the bitmap
		// cache.
		GalleryManager.getInstance().clearItems();
		GalleryManager.getInstance().clearSelected();
		GalleryManager.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalleryManager.getInstance().clearItems();
		GalleryManager.getInstance().setMode(GalleryMode.DISPLAY);
		GalleryManager.getInstance().removeListener(this);
		AppController.removeActivity(this);
		BitmapCache.getInstance().clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateActionBar();
		galleryFragment.refreshAdapter();
	}

	@Override
	public void onToolbarReady() {
		actionText = (TextView) findViewById(R.id.tv_action);
		actionText.setVisibility(View.VISIBLE);
		actionText.setText(R.string.global_action_choose);
		setTitleRes(R.string.image_gallery_title);
	}

	@Override
	public void onModeChanged() {
		updateMode();
	}

	public void updateActionBar() {
		int count = GalleryManager.getInstance().selectedCount();
		// With a selection, the buttons get active icons and listeners, but the share button gets
		// its listener only in SHARE and none in CHOOSE; with nothing selected, all three are
		// disabled.
		if (count > 0) {
			deleteButton.setImageResource(R.drawable.selector_btn_image_delete);
			exportButton.setImageResource(R.drawable.selector_btn_image_export);
			shareButton.setImageResource(R.drawable.selector_btn_image_share);
			deleteButton.setOnClickListener(deleteListener);
			exportButton.setOnClickListener(exportListener);
			GalleryMode mode = GalleryManager.getInstance().getMode();
			if (mode == GalleryMode.SHARE) {
				shareButton.setOnClickListener(shareListener);
			} else if (mode == GalleryMode.CHOOSE) {
				shareButton.setOnClickListener(null);
			}
		} else {
			deleteButton
					.setImageResource(R.drawable.ic_trash_light_black_36dp);
			exportButton.setImageResource(R.drawable.ic_export_black_36dp);
			shareButton.setImageResource(R.drawable.ic_share_black_36dp);
			deleteButton.setOnClickListener(null);
			exportButton.setOnClickListener(null);
			shareButton.setOnClickListener(null);
		}
		GalleryMode mode = GalleryManager.getInstance().getMode();
		// Outside DISPLAY the title shows the selected count over the total, e.g. 3 selected of 12
		// items gives "3/12".
		if (GalleryMode.DISPLAY == mode) {
			setTitleRes(R.string.image_gallery_title);
		} else {
			setCenterTitle(count + "/" + GalleryManager.getInstance().itemCount());
		}
	}

	protected void showPanel() {
		panel.setVisibility(View.VISIBLE);
	}

	protected void hidePanel() {
		panel.setVisibility(View.GONE);
	}
}
