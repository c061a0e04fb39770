/*
 * Shows the last registration screen, which holds the new peer id and a button that logs in with
 * it. Once the activity is created, setupView records the peer id as the last login id, clears any
 * stored session key and puts the id on screen. The button's RegisterSubmitListener then starts
 * the login. The layout is inflated only once and reused, and the owning RegisterActivity is
 * fetched again on each onCreateView.
 */
package org.rennenix.mixun.ui.regist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;

/**
 * 注册成功提示界面
 */
public class FinishFragment extends Fragment {

    protected static final String TAG = FinishFragment.class.getSimpleName();
    Context context;
    private Button nextButton;
    RegisterActivity activity;
    private View rootView;
    private TextView peerIdView;
    /**
     * Built together with the fragment, so one listener serves every click. It reads activity,
     * which is set only in onCreateView.
     */
    private View.OnClickListener clickListener = new RegisterSubmitListener(this);

    public FinishFragment() {
    }

    /**
     * Only stores the context. A fragment made through the empty constructor gets its context from
     * the activity in onCreateView instead.
     */
    public FinishFragment(Context context) {
        this.context = context;
    }

    private void setupView() {
        nextButton.setText(R.string.regist_finish_goto_login);
        nextButton.setOnClickListener(clickListener);

        String peerId = activity.getPeerId();
        AppController.getPreferences().setLastLoginPeerId(peerId);
        // the profile is stored; only a login that passes opens a session for the next start
        AppController.getPreferences().setSessionKey(null);
        peerIdView.setText(peerId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run by now, so activity, peerIdView and nextButton are set when
        // setupView uses them.
        setupView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so a reused fragment shows the same widgets and text
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.regist_finish_fragment, container, false);

            peerIdView = (TextView) rootView.findViewById(R.id.tv_peerid);
            nextButton = (Button) rootView.findViewById(R.id.btn_next);
        }
        // Do not add the view again to its parent if rootView has already been added.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        activity = (RegisterActivity) getActivity();
        if (context == null) context = activity;
        activity.updateToolbarTitle();
        return rootView;
    }
}
