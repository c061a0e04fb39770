/*
 * Second registration step, with a password field, a repeat field and a next button. Once the
 * activity is created, the button gets a RegistConfirmClickListener built with this fragment. The
 * fields passwordInput, repasswordInput and activity have package visibility, so other classes of
 * this package can read them. The layout is inflated once and kept, so typed text is still there
 * when the user comes back from the profile step.
 */
package org.rennenix.mixun.ui.regist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.rennenix.mixun.R;

public class PasswordFragment extends Fragment {

    protected static final String TAG = PasswordFragment.class.getSimpleName();
    Context context;
    RegisterActivity activity;
    EditText passwordInput;
    EditText repasswordInput;
    private View rootView;
    private Button nextButton;

    public PasswordFragment() {
    }

    public PasswordFragment(Context context) {
        this.context = context;
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new RegistConfirmClickListener(this));
    }

    /**
     * Accepts only the ASCII letters a to z and A to Z and the digits 0 to 9. "abc123" passes,
     * "abc-123" fails at the dash, and an empty string passes because the loop never runs. A null
     * argument throws from toCharArray.
     */
    public boolean isAlphanumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A') || (c <= '9' && c >= '0')))
                return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        bindListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call is what keeps the typed passwords when this instance is
        // shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.regist_two_fragment, container, false);

            passwordInput = (EditText) rootView.findViewById(R.id.et_password);
            repasswordInput = (EditText) rootView.findViewById(R.id.et_repassword);
            nextButton = (Button) rootView.findViewById(R.id.btn_next);
        }
        // Do not add the view again to its parent if rootView has already been added.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        activity = (RegisterActivity) getActivity();
        // Falls back to the activity when the fragment was made through the empty constructor.
        if (context == null) context = activity;
        activity.updateToolbarTitle();
        return rootView;
    }
}
