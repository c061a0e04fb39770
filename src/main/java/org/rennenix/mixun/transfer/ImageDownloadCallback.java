/*
 * Handles storage SDK events for an image download started by FileTransferTask.downloadImage,
 * whose thread waits on downloadSemaphore until one of these callbacks releases it. A failure
 * records the response status in resultCode and, for 404, releases at once so the task can retry
 * without touching the record; other failures set a thumbnail or full-image state first. Success
 * moves the file into place when its hash needs updating, caches a decoded thumbnail, and sets
 * resultCode to 200 before releasing.
 */
package org.rennenix.mixun.transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;

class ImageDownloadCallback extends GetFileCallback {

    final FileTransferTask task;

    ImageDownloadCallback(FileTransferTask fileTransferTask) {
        this.task = fileTransferTask;
    }

    @Override
    public void onFailure(String objectKey, OSSException ossException) {
        Logger.w(FileTransferTask.TAG, "onFailure, arg0 = " + objectKey);
        if (ossException != null) {
            ossException.printStackTrace();
            // A NullPointerException while reading the status is caught, and the code falls
            // through to the generic failure path below.
            try {
                task.resultCode = ossException.getOssRespInfo().getStatusCode();
                // A 404 leaves the record untouched; the waiting task counts it toward its
                // five-attempt limit.
                if (task.resultCode == 404) {
                    task.downloadSemaphore.release();
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (task.thumbnail) {
            Logger.w(FileTransferTask.TAG, "download thumb image failed...");
            task.extraBean.state = 300012;
            DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
        } else {
            Logger.w(FileTransferTask.TAG, "download real image failed...");
            task.extraBean.state = 300015;
            DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);

        }
        // Released after the save, so the woken task finds the stored state.
        task.downloadSemaphore.release();

    }

    @Override
    public void onProgress(String objectKey, int byteCount, int totalSize) {
        Logger.d(FileTransferTask.TAG, "onProgress, byteCount = " + byteCount + ", totalSize = " + totalSize);
        // Only the first progress event saves; later ones find 300008 already set and skip the
        // database write.
        if (task.extraBean.state != 300008) {
            task.extraBean.state = 300008;
            DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
        }
    }

    @Override
    public void onSuccess(String objectKey, String localPath) {
        if (task.thumbnail) {
            Logger.i(FileTransferTask.TAG, "onSuccess, download thumb image file success...");
            // A thumbHash starting with "temp@" is replaced by the hash of the downloaded file,
            // which is then moved to getFileDirPath, with copy-and-delete when rename fails.
            if (task.extraBean.thumbHash.startsWith("temp@")) {
                Logger.v(FileTransferTask.TAG, "thumbHash is temp value, recompute the thumb file's hash...");
                File file = new File(localPath);
                task.extraBean.thumbHash = BitmapUtils.hashFile(file);
                if (!file.renameTo(new File(task.extraBean.getFileDirPath()))) {
                    FileUtils.copyFile(file, task.extraBean.getFileDirPath());
                    file.delete();
                }
            }
            // Decrypts the file at getFileDirPath into memory; null means failure (state 300012),
            // otherwise the decoded Bitmap is cached under that same path.
            byte[] bts = FileCipher.decryptFileToBytes(task.extraBean.getFileDirPath(), task.extraBean.fileNonce, task.extraBean.fileKey);
            if (bts == null) {
                task.extraBean.state = 300012;
            } else {
                Bitmap b = BitmapFactory.decodeByteArray(bts, 0, bts.length);
                BitmapCache.getInstance().put(task.extraBean.getFileDirPath(), b);
                task.extraBean.state = 300015;
            }
        } else {
            Logger.i(FileTransferTask.TAG, "onSuccess, download real image file success...");
            File file = new File(localPath);
            String hashCode = BitmapUtils.hashFile(file);
            // When the downloaded file's hash differs from fileHash, the record takes the new hash
            // and the file is moved to getThumbPath.
            if (!task.extraBean.fileHash.equals(hashCode)) {
                Logger.d(FileTransferTask.TAG, "fileHash = " + hashCode);
                task.extraBean.fileHash = hashCode;
                Logger.d(FileTransferTask.TAG, "mExtraBean.fileHash = " + task.extraBean.fileHash);
                if (file.renameTo(new File(task.extraBean.getThumbPath()))) {
                    file.delete();
                } else {
                    FileUtils.copyFile(file, task.extraBean.getThumbPath());
                    file.delete();
                }
            }
            task.extraBean.state = 300011;
        }

        // One save covers both branches; resultCode must be set before the release because the
        // task reads it right after acquire returns.
        DatabaseManager.getFileExtraStore().saveAndNotify(task.extraBean);
        task.resultCode = 200;
        task.downloadSemaphore.release();
    }

}
