/*
 * First registration step, with a username field, a next button and links to the protocol and
 * intro pages. onActivityCreated binds one click handler to all three. It opens the chosen page
 * or, for next, stores a non-empty username on the RegisterActivity and advances it. The layout is
 * inflated once and reused, so the typed name is still there after going back from the password
 * step.
 */
package org.rennenix.mixun.ui.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ToastUtils;

public class UsernameFragment extends Fragment implements View.OnClickListener {

    protected static final String TAG = UsernameFragment.class.getSimpleName();
    private Context context;
    private View rootView;
    private RegisterActivity activity;
    private EditText usernameInput;
    private TextView protocolLink;
    private Button nextButton;
    private TextView introLink;

    public UsernameFragment() {
    }

    public UsernameFragment(Context context) {
        this.context = context;
    }

    private void bindListeners() {
        protocolLink.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        introLink.setOnClickListener(this);
    }

    private void openProtocol() {
        Intent intent = new Intent();
        // Uses the stored context. That is the activity, passed either to the constructor or
        // filled in by the fallback in onCreateView.
        intent.setClass(context, ProtocolActivity.class);
        startActivity(intent);
    }

    private void openIntro() {
        Intent intent = new Intent();
        intent.setClass(context, MiXunIntroActivity.class);
        startActivity(intent);
    }

    private void submitUsername() {
        String username = usernameInput.getText().toString();
        // Only emptiness is checked. A name of three spaces has length 3, so it is accepted and
        // passed on.
        if (TextUtils.isEmpty(username))
            ToastUtils.showToast(context, R.string.regist_one_input_username_tip);
        else {
            activity.setUsername(username);
            activity.nextStep();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        bindListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each case id belongs to a view found in onCreateView; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_protocol:
                openProtocol();
                break;
            case R.id.btn_next:
                submitUsername();
                break;
            case R.id.tv_mixun_intro:
                openIntro();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call keeps the typed username when this instance is shown
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.regist_one_fragment, container, false);

            usernameInput = (EditText) rootView.findViewById(R.id.et_username);
            protocolLink = (TextView) rootView.findViewById(R.id.tv_protocol);
            nextButton = (Button) rootView.findViewById(R.id.btn_next);
            introLink = (TextView) rootView.findViewById(R.id.tv_mixun_intro);
        }
        // Do not add the view again to its parent if rootView has already been added.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        activity = (RegisterActivity) getActivity();
        // Falls back to the activity when the fragment was made through the empty constructor,
        // which openProtocol and openIntro need.
        if (context == null) context = activity;
        activity.updateToolbarTitle();
        return rootView;
    }
}
