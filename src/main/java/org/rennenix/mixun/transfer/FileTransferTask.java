/*
 * A ListenableJob that downloads one ExtraRecord's attachment from object storage, picking a path
 * by fileType and giving an OssFileManager a callback that writes results back into the same
 * record. Image downloads block on downloadSemaphore until ImageDownloadCallback releases it, then
 * read resultCode and retry when it is 404. File and voice downloads return the SDK's TaskHandler
 * at once and leave the rest to FileDownloadCallback.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.util.concurrent.Semaphore;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;

public class FileTransferTask extends ListenableJob {

    protected static final String TAG = FileTransferTask.class.getSimpleName();

    /**
     * Shared with the callbacks, which change its state, hashes and paths while the download runs.
     */
    ExtraRecord extraBean;

    boolean thumbnail;

    String userId;
    /**
     * Starts with zero permits, so acquire in downloadImage waits until a callback calls release.
     */
    volatile Semaphore downloadSemaphore = new Semaphore(0);
    private TaskHandler taskHandler;

    private int retryCount = 0;
    /**
     * Set by ImageDownloadCallback before it releases the semaphore: the response status code on
     * failure, or 200 on success; 0 until then.
     */
    int resultCode = 0;

    @Override
    public Object compute() {
        Object result = null;
        // Any other fileType returns null without starting a download.
        if ("file".equals(extraBean.fileType)) {
            result = downloadFile();
        } else if ("voice".equals(extraBean.fileType)) {
            result = downloadVoice();
        } else if ("image".equals(extraBean.fileType)) {
            result = downloadImage();
        }
        return result;
    }

    public FileTransferTask(String userId, ExtraRecord extraBean, boolean thumbnail) {
        this.extraBean = extraBean;
        this.thumbnail = thumbnail;
        this.userId = userId;
    }

    private Object downloadImage() {

        ImageDownloadCallback callback = new ImageDownloadCallback(this);
        OssFileManager fileManager = new OssFileManager(thumbnail, userId);
        fileManager.initOss(extraBean.fileId);
        try {
            // The thumbnail flag picks which of the record's two paths receives the download.
            String filePath =  thumbnail ? extraBean.getFileDirPath() : extraBean.getThumbPath();
            taskHandler = fileManager.downloadOssFile(extraBean.fileId, filePath, callback);

            // The handler is registered under the fileId only while the download runs, and removed
            // once the semaphore has been acquired.
            MessageSender.registerTaskHandler(extraBean.fileId, taskHandler);

            // blocks until the download callback reports a result
            downloadSemaphore.acquire();

            MessageSender.removeTaskHandler(extraBean.fileId);

            if (resultCode == 404) {
                Logger.e(TAG, "download failed, resultCode = " + 404);
                // Each 404 increments retryCount on this task, which recursive calls share. Five
                // 404s give counts 1 to 5, and the fifth returns null, so at most five attempts
                // run.
                retryCount++;
                if (retryCount == 5) {
                    Logger.w(TAG, "download failed, not try again, return...");
                    return null;
                }

                Logger.d(TAG, "retry count = " + retryCount);
                // Waits 500 ms before the next attempt, which uses the same semaphore and
                // resultCode fields.
                Thread.sleep(500);
                downloadImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private Object downloadVoice() {
        return downloadFile();
    }

    private Object downloadFile() {

        Object result = null;

        FileDownloadCallback callback = new FileDownloadCallback(this);
        OssFileManager fileManager = new OssFileManager(thumbnail, userId);
        fileManager.initOss(extraBean.fileId);

        try {
            // Derives a cache path for the encrypted download when the record has none; it stays
            // on the record for later runs.
            if (TextUtils.isEmpty(extraBean.encryptFilePath)) {
                extraBean.encryptFilePath = FileUtils.cacheFilePath(extraBean.filePath);
            }


            // Returns immediately; the outcome arrives later through FileDownloadCallback.
            result = fileManager.downloadOssFile(extraBean.fileId, extraBean.encryptFilePath, callback);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;

    }
}
