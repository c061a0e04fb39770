/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * An object in a bucket, stored as the file <storage dir>/<bucket>/<object key> (see OSSService).
 * Every request asks the bucket's TokenGenerator for its Authorization value, as the SDK did
 * (request "METHOD, Content-MD5, Content-Type, Date", resource "/<bucket>/<object key>"); a request
 * without a signature is refused with 403, a missing object gives 404. Background transfers run on
 * a worker thread and report to their callback there.
 */
package com.alibaba.sdk.android.oss.storage;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps each object as a file under a local directory instead of sending HTTP requests to the OSS
 * service, so upload, download and delete become local file copies, renames and deletions; each
 * request still asks for an Authorization value first, and background calls run the same work on a
 * shared daemon thread pool and report to their callback on that thread.
 */
public class OSSFile {

    private static final String TAG = "OSSFile";
    private static final int BUFFER_SIZE = 64 * 1024;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "oss-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType = "";

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String localPath, String contentType) throws FileNotFoundException {
        if (!new File(localPath).isFile()) {
            throw new FileNotFoundException(localPath);
        }
        this.uploadFilePath = localPath;
        this.contentType = contentType;
    }

    // ---- synchronous calls

    public void upload() {
        store(null, null);
    }

    public void downloadTo(String localPath) {
        fetch(localPath, null, null);
    }

    public void delete() {
        authorize("DELETE", "");
        File object = objectFile();
        if (object.exists() && !object.delete()) {
            throw new OSSException(null, "cannot delete " + object);
        }
        log("deleted " + objectKey);
    }

    // ---- background calls

    public TaskHandler ResumableUploadInBackground(final ResumableTaskOption option, final SaveCallback callback) {
        final TaskHandler handler = new TaskHandler();
        handler.future = WORKERS.submit(new Runnable() {
            @Override
            public void run() {
                handler.worker = Thread.currentThread();
                int retries = option == null ? 0 : option.getAutoRetryTime();
                OSSException failure;
                // Each retry copies the whole file again from its first byte, unlike the SDK's
                // resumable transfers, which continue from the progress recorded by the failed
                // try.
                do {
                    failure = attempt(handler, null, callback);
                } while (failure != null && failure.getOssRespInfo() == null && !handler.cancelled && retries-- > 0);
                if (failure == null) {
                    callback.onSuccess(objectKey);
                } else {
                    callback.onFailure(objectKey, failure);
                }
            }
        });
        return handler;
    }

    public TaskHandler ResumableDownloadToInBackground(final String localPath, final ResumableTaskOption option,
            final GetFileCallback callback) {
        final TaskHandler handler = new TaskHandler();
        handler.future = WORKERS.submit(new Runnable() {
            @Override
            public void run() {
                handler.worker = Thread.currentThread();
                int retries = option == null ? 0 : option.getAutoRetryTime();
                OSSException failure;
                do {
                    failure = attempt(handler, localPath, callback);
                } while (failure != null && failure.getOssRespInfo() == null && !handler.cancelled && retries-- > 0);
                if (failure == null) {
                    callback.onSuccess(objectKey, localPath);
                } else {
                    callback.onFailure(objectKey, failure);
                }
            }
        });
        return handler;
    }

    public TaskHandler deleteInBackground(final DeleteCallback callback) {
        final TaskHandler handler = new TaskHandler();
        handler.future = WORKERS.submit(new Runnable() {
            @Override
            public void run() {
                handler.worker = Thread.currentThread();
                OSSException failure = attempt(handler, null, null);
                if (failure == null) {
                    callback.onSuccess(objectKey);
                } else {
                    callback.onFailure(objectKey, failure);
                }
            }
        });
        return handler;
    }

    // ---- the work

    /** One try of a background upload (callback a SaveCallback), download (localPath set) or delete (neither). */
    private OSSException attempt(TaskHandler handler, String localPath, Object callback) {
        try {
            if (localPath != null) {
                fetch(localPath, handler, (GetFileCallback) callback);
            } else if (callback != null) {
                store(handler, (SaveCallback) callback);
            } else {
                checkCancelled(handler);
                delete();
            }
            return null;
        } catch (OSSException e) {
            return e;
        } catch (RuntimeException e) {
            return new OSSException(null, e.toString());
        }
    }

    private File objectFile() {
        return new File(bucket.dir(), objectKey);
    }

    /** Asks the token generator for the request's Authorization; refuses the request without a signature. */
    private void authorize(String method, String type) {
        AccessControlList acl = bucket.acl != null ? bucket.acl
                : OSSServiceProvider.getService().getGlobalDefaultACL();
        if ("GET".equals(method) && acl == AccessControlList.PUBLIC_READ) {
            return;
        }
        TokenGenerator generator = bucket.tokenGenerator != null ? bucket.tokenGenerator
                : OSSServiceProvider.getService().getGlobalDefaultTokenGenerator();
        String token = null;
        if (generator != null) {
            try {
                token = generator.generateToken(method, "", type, OSSServiceProvider.getService().currentGmtDate(),
                        "", "/" + bucket.name + "/" + objectKey);
            } catch (RuntimeException e) {
                throw new OSSException(null, "token generator failed: " + e);
            }
        }
        int colon = token == null ? -1 : token.lastIndexOf(':');
        // Unlike the OSS service, which checks the signature against the request, this stub
        // accepts any token that has at least one character after its last colon, so a wrong
        // signature still passes.
        if (colon < 0 || colon == token.length() - 1) {
            throw new OSSException(403, "AccessDenied: no signature for " + method + " /" + bucket.name + "/" + objectKey);
        }
    }

    private static void checkCancelled(TaskHandler handler) {
        if (handler != null && handler.cancelled) {
            throw new OSSException(null, "task cancelled");
        }
    }

    /** PUTs the upload file as the object (written aside, then moved in place). */
    private void store(TaskHandler handler, SaveCallback callback) {
        checkCancelled(handler);
        if (uploadFilePath == null) {
            throw new OSSException(null, "no upload file set");
        }
        authorize("PUT", contentType);
        File source = new File(uploadFilePath);
        File object = objectFile();
        File temp = new File(object.getPath() + ".part" + Thread.currentThread().getId());
        object.getParentFile().mkdirs();
        try {
            copy(source, temp, handler, callback);
            moveInPlace(temp, object);
        } catch (IOException e) {
            temp.delete();
            throw new OSSException(null, e.toString());
        } catch (OSSException e) {
            temp.delete();
            throw e;
        }
        log("stored " + objectKey + " (" + object.length() + " bytes)");
    }

    /** GETs the object into localPath (written aside, then moved in place). */
    private void fetch(String localPath, TaskHandler handler, GetFileCallback callback) {
        checkCancelled(handler);
        authorize("GET", "");
        File object = objectFile();
        if (!object.isFile()) {
            throw new OSSException(404, "NoSuchKey: /" + bucket.name + "/" + objectKey);
        }
        File dest = new File(localPath);
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(localPath + ".part");
        try {
            copy(object, temp, handler, callback);
            moveInPlace(temp, dest);
        } catch (IOException e) {
            temp.delete();
            throw new OSSException(null, e.toString());
        } catch (OSSException e) {
            temp.delete();
            throw e;
        }
        log("fetched " + objectKey + " to " + localPath);
    }

    private static void moveInPlace(File temp, File target) throws IOException {
        if (!temp.renameTo(target)) {
            throw new IOException("cannot move " + temp + " to " + target);
        }
    }

    private void copy(File from, File to, TaskHandler handler, Object callback) throws IOException {
        int total = (int) from.length();
        int done = 0;
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    checkCancelled(handler);
                    out.write(buffer, 0, n);
                    done += n;
                    if (callback instanceof SaveCallback) {
                        ((SaveCallback) callback).onProgress(objectKey, done, total);
                    } else if (callback instanceof GetFileCallback) {
                        ((GetFileCallback) callback).onProgress(objectKey, done, total);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void log(String msg) {
        if (OSSLog.isEnabled()) {
            Log.d(TAG, msg);
        }
    }
}
