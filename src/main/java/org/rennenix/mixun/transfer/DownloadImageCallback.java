/*
 * OSS download callback for image DownloadTasks, coordinated with the waiting task through
 * owner.semaphore and owner.resultCode. Each onFailure and onSuccess path ends by releasing one
 * permit so the blocked downloadImage call continues, and resultCode tells it whether to retry.
 * owner.thumb selects the variant. For the thumbnail, success decrypts the file into memory and
 * caches it as a Bitmap. For the full image, success rehashes the downloaded file and stores the
 * hash.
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

class DownloadImageCallback extends GetFileCallback {

    final DownloadTask owner;

    DownloadImageCallback(DownloadTask task) {
        this.owner = task;
    }

    @Override
    public void onFailure(String arg0, OSSException arg1) {
        Logger.error(DownloadTask.TAG,
                "onFailure, arg0 = " + arg0);
        if ( null != arg1 ) {
            arg1.printStackTrace();
            try {
                // A NullPointerException while reading the status code is caught and logged, and
                // the failure is then stored as below.
                owner.resultCode = arg1.getOssRespInfo().getStatusCode();
                // On 404 the record is left untouched and the task is released at once;
                // downloadImage sees resultCode 404 and retries.
                if ( owner.resultCode == 404 ) {
                    owner.semaphore.release();
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Thumbnail failures store 300012 and full-image failures 300015.
        if ( owner.thumb ) {
            Logger.error(DownloadTask.TAG, "download thumb image failed...");
            owner.request.state = 300012;
            DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
        } else {
            Logger.error(DownloadTask.TAG, "download real image failed...");
            owner.request.state = 300015;
            DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
        }
        owner.semaphore.release();
    }

    @Override
    public void onProgress(String arg0, int arg1, int arg2) {
        Logger.debug(DownloadTask.TAG,
                "onProgress, byteCount = " + arg1 + ", totalSize = " + arg2);
        if ( owner.request.state != 300008 ) {
            owner.request.state = 300008;
            DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
        }
    }

    @Override
    public void onSuccess(String arg0, String arg1) {
        if ( owner.thumb ) {
            Logger.info(DownloadTask.TAG, "onSuccess, download thumb image file success...");
            // A thumbHash starting with "temp@" is replaced by the downloaded file's hash, and the
            // file is moved to getFileDirPath, with copy-then-delete as the fallback when renameTo
            // fails.
            if ( owner.request.thumbHash.startsWith("temp@") ) {
                Logger.verbose(DownloadTask.TAG,
                        "thumbHash is temp value, recompute the thumb file's hash...");
                File file = new File(arg1);
                owner.request.thumbHash = BitmapUtils.hashFile(file);
                if ( !file.renameTo(new File(owner.request.getFileDirPath())) ) {
                    FileUtils.copyFile(file, owner.request.getFileDirPath());
                    file.delete();
                }
            }
            // The decrypted bytes are decoded and cached under getFileDirPath; a null result
            // stores 300012 instead of 300015.
            byte[] imageBytes = FileCipher.decryptFileToBytes(owner.request.getFileDirPath(),
                    owner.request.fileNonce, owner.request.fileKey);
            if ( null == imageBytes ) {
                owner.request.state = 300012;
            } else {
                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                BitmapCache.getInstance().put(owner.request.getFileDirPath(), bm);
                owner.request.state = 300015;
            }
        } else {
            Logger.info(DownloadTask.TAG, "onSuccess, download real image file success...");
            File file = new File(arg1);
            String hash = BitmapUtils.hashFile(file);
            // When the downloaded file's hash differs from fileHash, fileHash is updated and the
            // file is moved to getThumbPath, falling back to copy-then-delete.
            if ( !owner.request.fileHash.equals(hash) ) {
                owner.request.fileHash = hash;
                if (!file.renameTo(new File(owner.request.getThumbPath()))) {
                    FileUtils.copyFile(file, owner.request.getThumbPath());
                    file.delete();
                }
            }
            owner.request.state = 300011;
        }
        // Both success branches save the record and set resultCode to 200, which downloadImage
        // does not retry, before releasing the waiting task.
        DatabaseManager.getFileExtraStore().saveAndNotify(owner.request);
        owner.resultCode = 200;
        owner.semaphore.release();
    }
}
