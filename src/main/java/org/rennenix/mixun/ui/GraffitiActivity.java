/*
 * Hosts the doodle screen: a CustomCanvas with buttons for tool modes, undo, loading a picture and
 * sending. Picking an image launches a system pick-and-crop request that writes a 480x480 square
 * into a temp file; on success that file is decoded and loaded onto the canvas. Sending saves the
 * canvas bitmap as a file under the user data directory and builds a reduced thumbnail. Both are
 * returned through setResult before the activity finishes. onDestroy deletes the temp file and
 * releases the canvas resources.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.ui.custom.CustomCanvas;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;

/**
 * 涂画界面，分发消息界面
 */
public class GraffitiActivity extends BaseActivity implements View.OnClickListener {
    /** logTag */
    public static final String logTag = GraffitiActivity.class.getSimpleName();

    private CustomCanvas drawingCanvas;
    private ImageButton sizeButton;
    private ImageButton colorButton;
    private ImageButton imageButton;
    private ImageButton backButton;
    private Button sendButton;

    /**
     * This is the single crop target; each pick reuses this path, so only one picked image is
     * pending at a time.
     */
    private final String tempFilePath = StoragePaths.picturesDir + File.separator + "tuya.cache";
    private File tempFile;

    /**
     * 从手机上选择一张图片
     * */
    private void pickImage(Uri uri) {
        if (tempFile != null && !tempFile.exists()) {
            tempFile.mkdir();
        }
        // A file left over from an earlier pick is removed so the crop result for this request is
        // not mixed up with stale data.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        tempFile = new File(tempFilePath);
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("noFaceDetection", false);
        // The crop output is written straight to tempFile, and onActivityResult reads it back from
        // there rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // Request code 1 must match the case in onActivityResult that loads the picture.
        startActivityForResult(intent, 1);
    }
    private void saveResult() {
        String IMAGE_NAME = ".ty.jpg";
        Bitmap tempBitmap = drawingCanvas.getBitMap();
        Logger.d(logTag, "temp bitmap size = " + tempBitmap.getByteCount());
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            tempBitmap.compress(CompressFormat.JPEG, 50, os);
            byte[] bitmapBytes = os.toByteArray();
            os.close();

            Intent intent = new Intent();
            // The name is the current time in milliseconds plus the suffix, for example
            // 1700000000123.ty.jpg.
            String fileName = String.format("%d"+IMAGE_NAME, System
                    .currentTimeMillis());
            // The tuya/ subdirectory is created if needed before the FileOutputStream opens a file
            // inside it.
            FileUtils.ensureDirectory(Preferences.getUserDataDir() + "tuya/");
            File file = new File(Preferences.getUserDataDir() + "tuya/" + fileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapBytes);
            } finally {
                fos.close();
            }
            intent.putExtra("filepath", file.toString());
            // This makes a half-size copy: a 1080x1920 canvas gives a 540x960 thumbnail. The full
            // bitmap is recycled right after, so it must not be used past this point.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(tempBitmap,
                    tempBitmap.getWidth() / 2,
                    tempBitmap.getHeight() / 2);
            if (!tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            tempBitmap = thumbnail;
            int maxHeight = 200;
            // Thumbnails taller than 200 px are scaled to height 200 with the width kept in
            // proportion: 540x960 becomes 200*540/960 = 112 by 200, using integer division.
            if (thumbnail.getHeight() > maxHeight) {
                tempBitmap = ThumbnailUtils.extractThumbnail(
                        thumbnail,
                        maxHeight * thumbnail.getWidth()
                                / thumbnail.getHeight(),
                        maxHeight);
                if (!thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
            }
            // tempBitmap now holds the thumbnail, or its resized copy when it was taller than
            // 200 px.
            if (tempBitmap != null) {
                Logger.d(logTag, "compress bitmap size = " + tempBitmap.getByteCount());
            }

            // The caller receives the saved file path under "filepath" and the reduced bitmap
            // under "bitmap".
            intent.putExtra("bitmap", tempBitmap);
            setResult(RESULT_OK, intent); // 返回信息给聊天界面
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.public_widget_chat_canvas;
    }

    @Override
    public void initViews() {
        drawingCanvas = (CustomCanvas) findViewById(R.id.ca_canvas);
        sizeButton = (ImageButton) findViewById(R.id.ib_size);
        colorButton = (ImageButton) findViewById(R.id.ib_color);
        imageButton = (ImageButton) findViewById(R.id.ib_image);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        sendButton = (Button) findViewById(R.id.btn_send);
    }

    @Override
    public void initData() {
        FileUtils.ensureDirectory(Preferences.getUserDataDir() + "cache" + File.separator);
    }

    @Override
    public void afterInit() {
        sizeButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; a cancelled pick leaves the canvas unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 加载图片
                    Bitmap b = BitmapUtils.readBitmap(tempFile);
                    drawingCanvas.loadPicture(b);
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_size:
                drawingCanvas.setToolMode(2);
                break;
            case R.id.ib_color:
                drawingCanvas.setToolMode(1);
                break;
            case R.id.ib_image:
                pickImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 从文件中选择一张图片
                break;
            case R.id.ib_back:
                drawingCanvas.undo();
                break;
            // saveResult must run before finish so the result intent is in place when the activity
            // closes.
            case R.id.btn_send:
                saveResult();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppController.addActivity(this);
        afterInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the crop target so a picked image does not outlive the screen.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        drawingCanvas.releaseResources();
        AppController.removeActivity(this);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
