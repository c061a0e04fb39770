/*
 * Shows one image chosen by the "type" extra and offers back and confirm actions through
 * ImagePreviewBackListener and ImagePreviewConfirmListener. Type 1 reads a content Uri into memory
 * and decodes it with a sample size derived from the screen size. Types 2 to 4 decode a file path
 * directly at full size. Loading starts from onCreate via loadFromIntent, and the decoded bitmap
 * is kept in previewBitmap and recycled on destroy.
 */
package org.rennenix.mixun.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;

/** 图片预览界面 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    protected static final String logTag = ImagePreviewActivity.class.getSimpleName();
    // 预览的图片类型
    int previewType;
    // imagePath
    String imagePath;

    private ImageView imageView;
    private TextView checkBackView;
    private TextView checkSendView;

    private Uri imageUri;
    private String canvasPath;
    private String cameraPath;

    private int screenHeight;
    private int screenWidth;

    private Bitmap previewBitmap;

    /** 将输入流读取为字节数组 */
    public static byte[] readStream(InputStream inStream) throws IOException {
        // Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so the
        // caller must not reuse inStream afterwards.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
    @Override
    public int getLayoutId() {
        return R.layout.image_preview_activity;
    }

    @Override
    public void initViews() {
        imageView = (ImageView) findViewById(R.id.iv_image);
        checkBackView = (TextView) findViewById(R.id.tv_checkback);
        checkSendView = (TextView) findViewById(R.id.tv_checksend);
    }

    @Override
    public void initData() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public void afterInit() {
        checkBackView.setOnClickListener(new ImagePreviewBackListener(this));
        checkSendView.setOnClickListener(new ImagePreviewConfirmListener(this));
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.addActivity(this);
        // This runs after super.onCreate and relies on imageView being set by then; a missing
        // "type" extra yields 0 and leaves the view empty.
        loadFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        AppController.removeActivity(this);
    }

    @Override
    public void onToolbarReady() {
        setTitleRes(R.string.image_preview_toolbar_title);
    }

    /**
     * 根据不同的图片源加载图片 Preview图片类型：1=系统图片
     */
    public void loadFromIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            previewType = intent.getIntExtra("type", 0);
            switch (previewType) {
                // 系统图片
                case 1:
                    imagePath = intent.getStringExtra("uri");
                    imageUri = Uri.parse(imagePath);
                    // initData is called here so screenWidth and screenHeight are filled before
                    // decodeFromUri divides by them; at zero those divisions would throw.
                    initData();
                    decodeFromUri();
                    break;
                // 仅作写入处理的拍照图片
                case 2:
                    cameraPath = intent.getStringExtra("cameraPath");
                    BitmapFactory.Options cameraOption = new BitmapFactory.Options();
                    cameraOption.inJustDecodeBounds = false;
                    // The file is decoded at full size with no sampling, unlike the Uri path.
                    previewBitmap = BitmapFactory.decodeFile(cameraPath);
                    imageView.setImageBitmap(previewBitmap);
                    break;
                // 仅作写入处理的原图
                case 3:
                    canvasPath = intent.getStringExtra("canvasPath");
                    BitmapFactory.Options canvasOption = new BitmapFactory.Options();
                    canvasOption.inJustDecodeBounds = false;
                    previewBitmap = BitmapFactory.decodeFile(canvasPath);
                    imageView.setImageBitmap(previewBitmap);
                    break;
                case 4:
                    canvasPath = intent.getStringExtra("canvasPath");
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = false;
                    previewBitmap = BitmapFactory.decodeFile(canvasPath);
                    imageView.setImageBitmap(previewBitmap);
                    break;
                default:
                    break;
            }
        }
    }

    /** 根据Uri解析图片 */
    public void decodeFromUri() {
        byte[] mContent = null;
        try {
            // Any failure to open or read the Uri is only printed; mContent stays null and the
            // else branch logs a warning.
            mContent = readStream(getContentResolver().openInputStream(imageUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first pass reads only the image bounds into option, without allocating pixels.
        option.inJustDecodeBounds = true;
        if (mContent != null) {

            BitmapFactory.decodeByteArray(mContent, 0,
                    mContent.length, option);
            int imgHeight = option.outHeight;
            // The ratios use integer division, so a dimension smaller than the screen gives 0.
            int widthRatio = option.outWidth / screenWidth;
            int heightRatio = imgHeight / screenHeight;

            // 根据宽和高相对比例,决定缩放的比例值
            int ratio = 1;
            // Sampling is used when the larger ratio is at least 1, and the larger one wins. On a
            // 1080x1920 screen, a 3240x3840 image gives widthRatio 3 and heightRatio 2, so ratio
            // is 3. A 500x4000 image gives widthRatio 0 and heightRatio 2, so ratio is 2.
            if (heightRatio >= widthRatio && heightRatio >= 1) {
                ratio = heightRatio;
            } else if (widthRatio >= heightRatio && widthRatio >= 1) {
                ratio = widthRatio;
            }
            option.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two, so a computed ratio of 3
            // samples like 2.
            option.inSampleSize = ratio;
            previewBitmap = BitmapFactory.decodeByteArray(mContent, 0,
                    mContent.length, option);
            Log.v(logTag, "bitmap = " + previewBitmap);
            imageView.setImageBitmap(previewBitmap);
        } else {
            Log.w(logTag, "image is null!");
        }
    }

}
