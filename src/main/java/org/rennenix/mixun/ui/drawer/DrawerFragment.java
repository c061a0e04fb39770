/*
 * Shows the user's avatar, name and peer id in the navigation drawer, and forwards item taps to
 * the main activity. Profile data is read from DatabaseManager; if the avatar or name is missing,
 * one background ProfileLoadTask refreshes it and calls loadDrawerInfo again on success. The
 * layout is inflated once and reused, and while a view exists the fragment stays on MessageBus so
 * a profile-change message repaints the drawer.
 */
package org.rennenix.mixun.ui.drawer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.widget.CircleImageView;

public class DrawerFragment extends Fragment {

	protected static final String TAG = DrawerFragment.class.getSimpleName();

	/**
	 * Set in onCreate; DrawerClickListener reaches the activity through it.
	 */
	MainActivity activity;

	private View rootView;

	private CircleImageView avatarView;

	private TextView nameView;
	private TextView numberView;

	private TextView addContactView;
	private TextView addRoomView;

	private TextView cloudFileView;
	private TextView galleryView;
	private TextView toolboxView;

	private TextView settingView;
	private TextView aboutView;
	private TextView otpView;

	private View.OnClickListener clickListener = new DrawerClickListener(this);

	/**
	 * Never reset, so each fragment instance starts at most one ProfileLoadTask.
	 */
	private boolean profileLoadStarted;

	public static DrawerFragment newInstance() {
		return new DrawerFragment();
	}

	/**
	 * A null bitmap leaves the current avatar untouched; otherwise the background drawable is
	 * cleared before the image is set.
	 */
	private void setAvatar(Bitmap bm) {
		if (bm != null) {
			avatarView.setBackgroundDrawable(null);
			avatarView.setImageBitmap(bm);
		}
	}

	private void bindClickListeners() {
		avatarView.setOnClickListener(clickListener);

		addContactView.setOnClickListener(clickListener);
		addRoomView.setOnClickListener(clickListener);

		cloudFileView.setOnClickListener(clickListener);
		galleryView.setOnClickListener(clickListener);
		toolboxView.setOnClickListener(clickListener);

		settingView.setOnClickListener(clickListener);
		aboutView.setOnClickListener(clickListener);
		otpView.setOnClickListener(clickListener);
	}

	public void loadDrawerInfo() {
		Bitmap avatar = DatabaseManager.getProfile().getHeadBitmap();
		String nickname = DatabaseManager.getProfile().getUsername();

		// Example: avatar present but nickname empty on the first call starts the task; the second
		// call, made by the task on success, skips it because the flag is set.
		if ((avatar == null || TextUtils.isEmpty(nickname)) && !profileLoadStarted) {
			profileLoadStarted = true;
			new ProfileLoadTask(this)
					.executeOnExecutor(ThreadPools.fixedPool);
		}

		// Whatever is stored now is shown, even if empty; the task or a bus message calls this
		// method again to refresh it.
		setAvatar(avatar);
		nameView.setText(nickname);
		numberView.setText(DatabaseManager.getProfile().peerId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadDrawerInfo();
		bindClickListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout and its child views are cached, so later calls reuse them instead of
		// inflating again.
		if (rootView == null) {
			Log.v(TAG, "inflate drawer fragment layout...");
			rootView = inflater.inflate(R.layout.drawer_fragment, container,
					false);

			avatarView = (CircleImageView) rootView.findViewById(R.id.iv_icon);

			nameView = (TextView) rootView.findViewById(R.id.tv_name);
			numberView = (TextView) rootView.findViewById(R.id.tv_number);

			addContactView = (TextView) rootView
					.findViewById(R.id.tv_add_contact);
			addRoomView = (TextView) rootView.findViewById(R.id.tv_add_room);

			cloudFileView = (TextView) rootView.findViewById(R.id.tv_cloud_file);
			galleryView = (TextView) rootView.findViewById(R.id.tv_gallery);
			toolboxView = (TextView) rootView.findViewById(R.id.tv_toolbox_dog);
			settingView = (TextView) rootView.findViewById(R.id.tv_setting);
			aboutView = (TextView) rootView.findViewById(R.id.tv_about);

			otpView = (TextView) rootView.findViewById(R.id.tv_otp);
		}

		// A view can have only one parent, so the cached view is detached from its previous
		// container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Pairs with unregister2 in onDestroyView, so events arrive only while a view exists.
		MessageBus.register2(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView");
		MessageBus.unregister2(this);
		super.onDestroyView();
	}

	public void onEventMainThread(BusMessage message) {
		switch (message.getChannel()) {
			// profile changed
			case 11 :
				loadDrawerInfo();
				break;
		}
	}
}
