/*
 * Shows one image, identified by the "fileid" extra, in a zoomable PhotoView. initData looks up
 * the matching ExtraRecord and shows at once any bitmap BitmapCache holds under the record's file
 * directory path. Otherwise it sends a request for the record through MessageSender, using the
 * peer form for group records. If the thumbnail file exists, ImageDecodeTask decodes it on the
 * fixed thread pool; if not, the progress bar is shown and ImageLoadCallback receives the result.
 * Sharing comes back from a picker through onActivityResult and runs ShareImagesTask with the
 * record stored in the share button's tag.
 */
package org.rennenix.mixun.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.Logger;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览界面
 */
public class ImageViewerActivity extends BaseActivity {

    protected static final String logTag = ImageViewerActivity.class.getSimpleName();

    PhotoView photoView;
    ProgressBar progressBar;
    TextView shareButton;
    private Bitmap loadedBitmap;
    private String fileId;
    Bitmap cachedBitmap;

    @Override
    public void handleIntent(Intent intent) {
        fileId = intent.getStringExtra("fileid");
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_viewer_activity;
    }

    @Override
    public void initViews() {
        photoView = (PhotoView) findViewById(R.id.pv_image);
        progressBar = (ProgressBar) findViewById(R.id.pb_load);
        shareButton = (TextView) findViewById(R.id.btn_share);
        shareButton.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(fileId);
        // An unknown fileId yields no record, and the screen then stays empty with no request
        // sent.
        if (record != null) {
            loadedBitmap = (Bitmap) BitmapCache.getInstance().get(
                    record.getFileDirPath());
            if (loadedBitmap != null) {
                photoView.setImageBitmap(loadedBitmap);
            } else {
                if (record.isGroup()) {
                    MessageSender.sendMessageToPeer(record.extraId, record, true, null);
                } else {
                    MessageSender.sendMessageWithCallback(record, true, null);
                }
            }
            // The record is kept as the button's tag so onActivityResult can recover it after the
            // picker returns.
            shareButton.setTag(record);
            File img = new File(record.getThumbPath());
            if (img.exists()) {
                // Decoding runs off the main thread on the shared fixed pool.
                new ImageDecodeTask(this, record).executeOnExecutor(
                        ThreadPools.fixedPool);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                if (record.isGroup()) {
                    MessageSender.sendMessageToPeer(record.extraId, record, false, new ImageLoadCallback(this, record));
                } else {
                    MessageSender.sendMessageWithCallback(record, false, new ImageLoadCallback(this, record));
                }
            }
        }

    }

    @Override
    public void afterInit() {
        photoView.setOnPhotoTapListener(new ImageViewerPhotoTapListener(this));
        photoView.setOnViewTapListener(new ImageViewerViewTapListener(this));
        shareButton.setOnClickListener(new ImageViewerShareListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // When "peerid" is absent, the ids are read from "roomid" instead, and fromGroup tells
            // ShareImagesTask which kind they are.
            ArrayList<String> peerIds = data.getStringArrayListExtra("peerid");
            boolean fromGroup = false;
            if (peerIds == null) {// 从群中发送
                peerIds = data.getStringArrayListExtra("roomid");
                fromGroup = true;
            }

            ExtraRecord record = (ExtraRecord) shareButton.getTag();
            // The target id list is passed as the task's execute argument, while the record and
            // group flag go through its constructor.
            new ShareImagesTask(this, fromGroup, record)
                    .executeOnExecutor(ThreadPools.fixedPool, peerIds);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only cachedBitmap is recycled here; loadedBitmap, taken from BitmapCache, is not
        // touched.
        if (cachedBitmap != null) {
            Logger.d(logTag, "recycle the bitmap...");
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        AppController.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home finishes the activity and still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
