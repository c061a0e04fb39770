/*
 * Third registration step: the user picks a head picture and may enter a phone number, then
 * ProfileSubmitTask registers the account in stages. The head comes from the camera or the gallery
 * through a bottom sheet, is cropped to a square by an external crop activity, and is read back
 * from a file as headBitmap. The task calls createSessionKey, exchangeKey and uploadProfile in
 * that order. The first creates the two ApiClient instances the others use, and the step field
 * records how far the sequence got, so a retry resumes there.
 */
package org.rennenix.mixun.ui.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import java.io.File;
import java.io.IOException;

import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.rennenix.mixun.transfer.CloudStorage;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 注册的第三步
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Only ProfileSubmitTask advances this. It lives on the fragment and not on the task, so the
     * new task started by a retry skips the stages already done.
     */
    public RegisterStep step = RegisterStep.ONE;
    Context context;
    Button nextButton;
    RegisterActivity activity;
    private View rootView;
    /**
     * Both clients share one key pair and signing key. registerClient makes the account calls, and
     * apiClient is handed to CloudStorage for the head uploads.
     */
    private ApiClient apiClient;
    private ApiClient registerClient;


    private CircleImageView headView;
    private EditText phoneInput;
    private Bitmap headBitmap;
    /**
     * The camera writes the full picture here; cropHead then writes the square result to cropPath,
     * which onActivityResult decodes.
     */
    private String headPath = StoragePaths.picturesDir + File.separator + "head.png";
    private String cropPath = StoragePaths.picturesDir + File.separator + "crop_head.png";

    public ProfileFragment() {
    }

    public ProfileFragment(Context context) {
        this.context = context;
    }

    /**
     * Starts the system crop activity on the given image with request code 3. First the picture
     * folder is created if absent, and the crop file is deleted and recreated empty. If recreating
     * it fails, a toast is shown and no crop starts.
     */
    private void cropHead(Uri uri) {
        File folder = new File(StoragePaths.picturesDir);
        if (!folder.exists())
            folder.mkdirs();
        try {
            folder = new File(cropPath);
            if (folder.exists())
                folder.delete();
            folder.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to save the cropped picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with 500 by 500 PNG output keeps the head square. Because return-data is
        // false, the result is read from the file at cropPath, not from the returned intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(folder));
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 3);
    }

    private void bindListeners() {
        headView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    final void takePhoto() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // Request code 1. The camera writes straight to headPath, so the result handler crops that
        // file rather than reading the returned intent.
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headPath)));
        startActivityForResult(getImageByCamera, 1);
    }

    final void pickFromGallery() {
        // Request code 2. The uri of the picked image comes back as the data of the result intent.
        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImage, 2);
    }

    /**
     * Will not go on without a cropped head. An empty phone is allowed; otherwise the dashes are
     * removed before the check, so "138-0000-0000" is checked as "13800000000".
     */
    private void submit() {
        if (headBitmap == null) {
            ToastUtils.showToast(context, R.string.regist_three_setting_head_tip);
        } else {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)
                    || DeviceUtils.isValidPhoneNumber(phone.replace("-", "")))
                new ProfileSubmitTask(this).execute();
            else
                ToastUtils.showToast(context, R.string.regist_three_phone_error);
        }
    }

    /**
     * Registers a new account id under newly generated keys and returns that id. It returns null
     * when the id is empty, the registration is not confirmed, or a CrashException is thrown. Each
     * call replaces both clients, and they take the id as their own only after confirmation. It
     * must run before exchangeKey and uploadProfile, which use these clients.
     */
    final String createSessionKey() {
        try {
            SigningKey keyPairBoxNative = new SigningKey();
            KeyPair transportCryptoNative = new KeyPair();
            apiClient = new ApiClient(transportCryptoNative, keyPairBoxNative);
            registerClient = new ApiClient(transportCryptoNative, keyPairBoxNative);

            String peerId = registerClient.registerMixunId();
            if (!TextUtils.isEmpty(peerId)
                    && registerClient.confirmRegistration(peerId)) {
                registerClient.setSelfId(peerId);
                apiClient.setSelfId(peerId);
                return peerId;
            }
        } catch (CrashException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs the peer id already stored on the activity, which ProfileSubmitTask does after
     * createSessionKey. Registers the password for that id, then logs in and keeps the returned
     * session key in Preferences. Returns false when either call fails or the key is empty.
     */
    final boolean exchangeKey() {
        final String peerId = activity.getPeerId();
        final String password = activity.getPassword();

        if (registerClient.registerPubkeyAuth(peerId, password)) {
            String sessionKey = registerClient.login(peerId, password);
            if (!TextUtils.isEmpty(sessionKey)) {
                Preferences.getInstance().setSessionKey(sessionKey);
                return true;
            }
            Logger.error(TAG, "get session key failed...");
        }
        return false;
    }

    final boolean uploadProfile() {
        final String username = activity.getUsername();
        final String password = activity.getPassword();
        final String peerId = activity.getPeerId();
        boolean result = false;
        final String phone = phoneInput.getText().toString().trim();
        // Makes two scaled copies, true for the big head and false for the small one. Only the big
        // one's path goes into the profile record.
        String targetBigHead = BitmapUtils.scaleAndStore(headBitmap, true);
        String targetSmallHead = BitmapUtils.scaleAndStore(headBitmap, false);

        ProfileRecord profile = new ProfileRecord();
        profile.setSubtitle(username);
        profile.setLabel(phone);
        profile.setImage(targetBigHead);

        // The assignment sits inside the condition, so result holds the outcome of the card
        // update; only a failed head upload below turns it back to false.
        if (result = registerClient.updateBusinessCard(profile)) {
            // Once the card is accepted, both paths are mapped to their cache locations. The
            // uploads and the cleanup on failure use these mapped paths.
            targetBigHead = Preferences.getHeadCachePath(targetBigHead);
            targetSmallHead = Preferences.getHeadCachePath(targetSmallHead);

            CloudStorage cloudStorage = new CloudStorage(false, apiClient);
            try {
                // Each upload follows an initIconBucket call with the matching flag: true before
                // the big head, false before the small one.
                cloudStorage.initIconBucket(true);
                cloudStorage.uploadBigHead(peerId, targetBigHead);
                cloudStorage.initIconBucket(false);
                cloudStorage.uploadHead(peerId, targetSmallHead);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "upload icon failed...");
                result = false;
            }

            if (result) {
                Logger.info(TAG, "upload peer info successfully, create profile now...");
                // The local profile is created only after the card and both heads are uploaded,
                // using the identity and signing keys held by registerClient.
                UserProfile.create(peerId, password,
                        registerClient.getCrypto().getIdentityKey(),
                        registerClient.getCrypto().getSigningKey());
            } else {
                Logger.error(TAG, "upload head icon failed...");
                File folder = new File(targetBigHead);
                if (folder.exists())
                    folder.delete();
                folder = new File(targetSmallHead);
                if (folder.exists())
                    folder.delete();
            }
        } else
            Logger.error(TAG, "upload peer info failed...");

        return result;
    }

    /**
     * The sheet item ids are the same ids that HeadSourceListener switches on.
     */
    public void showHeadPicker() {
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity());
        builder.sheet(R.id.action_menu_get_head_by_camera, R.string.get_head_by_camera);
        builder.sheet(R.id.action_menu_get_head_by_gallery, R.string.get_head_by_gallery);
        builder.listener(new HeadSourceListener(this));
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        bindListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 1:
                    cropHead(Uri.fromFile(new File(headPath)));
                    break;
                case 2:
                    if (data != null)
                        cropHead(data.getData());
                    break;
                case 3:
                    // A failed decode sets headBitmap to null, so submit asks for a head again.
                    headBitmap = BitmapFactory.decodeFile(cropPath);
                    if (headBitmap != null) {
                        headView.setBackground(null);
                        headView.setImageBitmap(headBitmap);
                    }
                    break;
                default:
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                showHeadPicker();
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once keeps the chosen head and phone text when the user comes back to
        // this instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.regist_three_fragment, container, false);

            headView = (CircleImageView) rootView.findViewById(R.id.iv_icon);
            phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
            nextButton = (Button) rootView.findViewById(R.id.btn_next);
        }
        // Do not add the view again to its parent if rootView has already been added.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Falls back to the activity for the context when the empty constructor was used.
        activity = (RegisterActivity) getActivity();
        if (context == null) context = activity;
        activity.updateToolbarTitle();
        return rootView;
    }
}
