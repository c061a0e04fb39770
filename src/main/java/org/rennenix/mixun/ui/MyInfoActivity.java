/*
 * Edits the user's own nickname, phone and avatar. The avatar comes from the camera or the
 * gallery and is cropped to 500x500 (as in registration); MyInfoSubmitListener hands the values
 * to ProfileUpdateTask, which uploads them and stores them in the profile.
 */
package org.rennenix.mixun.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import java.io.File;
import java.io.IOException;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.ui.widget.CircleImageView;

public class MyInfoActivity extends BaseActivity {

    protected static final String TAG = MyInfoActivity.class.getSimpleName();

    EditText nameEdit, phoneEdit;
    Bitmap avatarBitmap;
    String tempImagePath = StoragePaths.picturesDir + File.separator + "my_head.png";
    UserProfile profile;

    private String cropPath = StoragePaths.picturesDir + File.separator + "my_crop_head.png";
    private CircleImageView avatarView;

    @Override
    public int getLayoutId() {
        return R.layout.my_info_activity;
    }

    @Override
    public void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_icon);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
    }

    @Override
    public void initData() {
        profile = DatabaseManager.getProfile();
        nameEdit.setText(profile.getUsername());
        phoneEdit.setText(profile.getPhone());
        avatarBitmap = profile.getBigHeadBitmap();
        if (avatarBitmap == null) {
            avatarBitmap = profile.getHeadBitmap();
        }
        if (avatarBitmap != null) {
            avatarView.setImageBitmap(avatarBitmap);
        }
    }

    @Override
    public void afterInit() {
        avatarView.setOnClickListener(new MyInfoClickListener(this));
        TextView actionView = (TextView) findViewById(R.id.tv_action);
        actionView.setText(R.string.global_action_finish);
        actionView.setOnClickListener(new MyInfoSubmitListener(this));
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.my_info_title);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    void onAvatarClick() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(R.id.action_menu_get_head_by_camera, R.string.get_head_by_camera);
        builder.sheet(R.id.action_menu_get_head_by_gallery, R.string.get_head_by_gallery);
        builder.listener(new AvatarDialogListener(this));
        builder.show();
    }

    void takePhoto() {
        new File(StoragePaths.picturesDir).mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImagePath)));
        startActivityForResult(intent, 1);
    }

    void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    private void cropHead(Uri uri) {
        File cropFile = new File(cropPath);
        try {
            new File(StoragePaths.picturesDir).mkdirs();
            if (cropFile.exists()) {
                cropFile.delete();
            }
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to save the cropped picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    cropHead(Uri.fromFile(new File(tempImagePath)));
                    break;
                case 2:
                    if (data != null) {
                        cropHead(data.getData());
                    }
                    break;
                case 3:
                    Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                    if (bitmap != null) {
                        avatarBitmap = bitmap;
                        avatarView.setBackground(null);
                        avatarView.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.removeActivity(this);
    }
}
