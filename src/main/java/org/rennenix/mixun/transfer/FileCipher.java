/*
 * Static helpers for local transfer files: making image thumbnails, streaming data through the
 * crypto service into a file named by its hash, reading an encrypted file back into memory, and
 * checking stored hashes. Data moves in fixed-size blocks, 524288 bytes when writing and 524304
 * bytes when reading, and each block goes through the app-wide crypto client from AppController.
 * decryptAndSave and decryptFileToBytes print any failure and return null instead of throwing.
 */
package org.rennenix.mixun.transfer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.abstractj.kalium.encoders.Encoder;

/**
 * 加密文件
 */
public class FileCipher {

    protected static final String TAG = FileCipher.class.getSimpleName();
    /**
     * 通过文件路径获取图片缩略图
     */
    public static Bitmap loadBitmap(String filePath) {
        // Returns null when decoding fails. The full-size bitmap is recycled only when the
        // thumbnail is a different object, because recycling the returned bitmap would make it
        // unusable.
        Bitmap bitmap = org.rennenix.mixun.util.BitmapUtils.decodeFile(filePath);
        Bitmap thumbnail = null;
        if (bitmap != null) {
            thumbnail = org.rennenix.mixun.util.BitmapUtils.extractThumbnail(bitmap);
            if (thumbnail != bitmap) {
                bitmap.recycle();
            }
        }
        return thumbnail;
    }
    /**
     * 解码文件
     */
    public static String decryptAndSave(InputStream fin, String key, String nonce, String userId, boolean indexMode) {
        String name = null;
        try {
            byte[] byteKey = Encoder.HEX.decode(key);
            byte[] byteNonce = Encoder.HEX.decode(nonce);
            // 先写到以时间戳命名的临时文件，然后根据hash重命名到目标路径
            String tmpPath = "";
            if (indexMode) {
                // The temp file goes into the per-user index or image directory and is named by
                // the current time in milliseconds.
                tmpPath = org.rennenix.mixun.api.Preferences.getUserIndexDir() + userId + "/" + System.currentTimeMillis();
            } else {
                tmpPath = org.rennenix.mixun.api.Preferences.getUserImageDir() + userId + "/" + System.currentTimeMillis();
            }
            File temp = new File(tmpPath);
            if (temp.exists()) {
                temp.delete();
            }
            temp.createNewFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(temp);
                byte[] cache = new byte[524288];
                int nRead = -1;
                byte[] middle = null;
                // readChunk fills whole blocks, so every block except the last is exactly 524288
                // bytes, which a single read() call does not guarantee.
                while ((nRead = readChunk(fin, cache)) >= 0) {
                    if (nRead != 524288) {
                        byte[] newCache = Arrays.copyOfRange(cache, 0, nRead);
                        middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().encryptWithPeerKey(byteKey, byteNonce, newCache);
                    } else {
                        middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().encryptWithPeerKey(byteKey, byteNonce, cache);
                    }
                    fos.write(middle, 0, middle.length);
                    fos.flush();
                }
            } finally {
                // The nested finally closes fin even when writing fails, and still closes fos if
                // closing fin throws; the caller's stream is closed on every path.
                try {
                    fin.close();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            // The output is renamed to a hash of its own content, so identical output ends up at
            // the same path. The hash is also the return value that callers use as the file name.
            String hash = org.rennenix.mixun.util.BitmapUtils.hashFile(temp);
            String finalPath = "";
            if (indexMode) {
                finalPath = org.rennenix.mixun.api.Preferences.getUserIndexDir() + userId + "/" + hash;
            } else {
                finalPath = org.rennenix.mixun.api.Preferences.getUserImageDir() + userId + "/" + hash;
            }
            File finalFile = new File(finalPath);
            // renameTo can return false, for example across filesystems; the fallback copies the
            // data, then deletes the temp file.
            boolean renameSuccess = temp.renameTo(finalFile);
            // 重命名不成功，则拷贝数据
            if (!renameSuccess) {
                org.rennenix.mixun.util.FileUtils.copyFile(temp, finalPath);
                temp.delete();
            }
            return hash;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // name is never assigned, so any caught exception returns null.
        return name;
    }

    /**
     * Keeps reading until the buffer is full or the stream ends, and returns -1 only when nothing
     * was read. For example, a 1200000-byte stream gives 524288, 524288 and 151424, then -1.
     */
    private static int readChunk(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }
    /**
     * 解码byte[]，返回明文
     */
    public static byte[] decryptFileToBytes(String path, String key, String nonce) {
        File file = new File(path);
        byte[] bb = null;
        // A missing path or a directory returns null without reading anything.
        if (file.exists() && !file.isDirectory()) {
            InputStream fin = null;
            ByteArrayOutputStream bout = null;
            try {
                byte[] byteKey = Encoder.HEX.decode(key);
                byte[] byteNonce = Encoder.HEX.decode(nonce);
                fin = new FileInputStream(file);
                bout = new ByteArrayOutputStream();
                // 16 bytes larger than the 524288-byte block used when writing. The whole
                // plaintext collects in memory, so heap use grows with the file size.
                int cacheSize = 524304;
                byte[] cache = new byte[cacheSize];

                int nRead = -1;
                byte[] middle = null;
                while ((nRead = fin.read(cache)) >= 0) {
                    if (nRead != cacheSize) {
                        byte[] newCache = Arrays.copyOfRange(cache, 0, nRead);
                        middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().decryptBytes(byteKey, byteNonce, newCache);
                    } else {
                        middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().decryptBytes(byteKey, byteNonce, cache);
                    }
                    bout.write(middle, 0, middle.length);
                    bout.flush();
                }
                // Reached only when every block decrypted. Any exception leaves bb null, which is
                // returned.
                bb = bout.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bout != null) {
                        bout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fin != null) {
                        fin.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bb;
    }
    /**
     * 校验文件hash值
     */
    public static boolean verifyChecksums(File oldEncode, String oldEnHash, File oldDecode, String oldDeHash) {
        // Both files must be existing regular files, or the method returns false before any
        // hashing.
        if (oldEncode == null || oldDecode == null || !oldEncode.isFile() || !oldEncode.exists() || !oldDecode.isFile()
                || !oldDecode.exists()) {
            return false;
        }
        boolean eq = false;
        String newHash = null;
        newHash = org.rennenix.mixun.util.BitmapUtils.hashFile(oldEncode);
        // Checks the encrypted file first and stops at the first mismatch. An empty expected hash
        // counts as a mismatch, so true comes back only when both recomputed hashes equal
        // non-empty expected ones.
        if (!TextUtils.isEmpty(oldEnHash) && oldEnHash.equals(newHash)) {
            eq = true;
        } else {
            return false;
        }
        newHash = org.rennenix.mixun.util.BitmapUtils.hashFile(oldDecode);
        if (!TextUtils.isEmpty(oldDeHash) && oldDeHash.equals(newHash)) {
            eq = true;
        } else {
            return false;
        }
        return eq;
    }
    /**
     * 判断文件是否合法
     */
    public static boolean isPersistentName(String name) {
        // Null, empty and "temp"-prefixed names are rejected; every other name passes.
        if (TextUtils.isEmpty(name) || name.startsWith("temp")) {
            return false;
        }
        return true;
    }
}
