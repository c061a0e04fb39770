/*
 * Background job that downloads one ExtraRecord's content from cloud storage, choosing a path by
 * fileType in compute. File and voice downloads start asynchronously and return the TaskHandler so
 * a result listener can register it; DownloadFileCallback then tracks state. Image downloads block
 * on the semaphore until DownloadImageCallback releases it, then read resultCode and retry after a
 * 404.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.util.concurrent.Semaphore;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;

public class DownloadTask extends ListenableJob {

    protected static final String TAG = DownloadTask.class.getSimpleName();

    ExtraRecord request;
    /**
     * Passed to CloudStorage; for images it also picks the target path and the success handling in
     * DownloadImageCallback.
     */
    boolean thumb;

    private TaskHandler handler;

    /**
     * Starts with no permits; DownloadImageCallback releases one per finished image download, and
     * downloadImage acquires it.
     */
    volatile Semaphore semaphore = new Semaphore(0);
    /**
     * Counts 404 retries across the recursive downloadImage calls.
     */
    private int retryCount = 0;

    /**
     * Set by DownloadImageCallback before release: the response status on failure, 200 on success.
     */
    int resultCode = 0;

    public DownloadTask(ExtraRecord request, boolean thumb) {
        this.request = request;
        this.thumb = thumb;
    }

    private Object downloadFile() {
        DownloadFileCallback callback = new DownloadFileCallback(this);
        CloudStorage storage = new CloudStorage(thumb);
        storage.initFileBucket(request.fileId);
        TaskHandler handler = null;
        try {
            // An empty encryptFilePath is derived from filePath through FileUtils.cacheFilePath
            // and kept on the record.
            if (TextUtils.isEmpty(request.encryptFilePath)) {
                request.encryptFilePath = FileUtils.cacheFilePath(request.filePath);
            }
            // Exceptions are logged and leave the handler null, which the result listeners ignore.
            handler = storage.downloadFile(request.fileId, request.encryptFilePath, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;
    }

    private Object downloadVoice() {
        return downloadFile();
    }

    private Object downloadImage() {
        DownloadImageCallback callback = new DownloadImageCallback(this);
        CloudStorage storage = new CloudStorage(thumb);
        storage.initFileBucket(request.fileId);
        try {
            // Thumbnails go to getFileDirPath and full images to getThumbPath, the same paths
            // DownloadImageCallback later moves files to.
            String filePath = thumb ?
                    request.getFileDirPath() :
                    request.getThumbPath();
            handler = storage.downloadFile(request.fileId, filePath, callback);
            MessageSender.registerTaskHandler(request.fileId, handler);
            // wait until the callback reports the result
            semaphore.acquire();
            MessageSender.removeTaskHandler(request.fileId);
            // Example: each 404 raises retryCount through 1, 2, 3 and 4, with a 500 ms sleep and a
            // recursive call each time; the fifth 404 only logs and returns.
            if (resultCode == 404) {
                Logger.warn(TAG, "download failed, resultCode = 404");
                retryCount++;
                if (retryCount == 5) {
                    Logger.error(TAG, "download failed, not try again, return...");
                } else {
                    Logger.debug(TAG, "retry count = " + retryCount);
                    Thread.sleep(500);
                    downloadImage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object compute() {
        // An unknown fileType returns null without downloading.
        if ( "file".equals(request.fileType) ) {
            return downloadFile();
        } else if ( "voice".equals(request.fileType) ) {
            return downloadVoice();
        } else if ( "image".equals(request.fileType) ) {
            return downloadImage();
        } else {
            return null;
        }
    }
}
