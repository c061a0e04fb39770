/*
 * File helpers: an MD5 hex digest of a file, copying, writing text, creating directories,
 * recursive delete, and mapping a path to a fixed name built from its SHA-256 hex. The helpers
 * share no state. Copy and write delete any existing target first, so the result replaces it. I/O
 * errors are mostly printed rather than thrown.
 */
package org.rennenix.mixun.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.encoders.Encoder;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.api.Preferences;

public class FileUtils {
	protected final static String TAG = FileUtils.class.getSimpleName();
	
	/**
	 * Returns 32 hex characters. A null, missing or non-regular file gives an empty string, and an
	 * exception while opening, reading or hashing gives null.
	 */
	public static String md5Hex(final File file) {
		String value = "";
		if (file != null && file.exists() && file.isFile()) {
			MessageDigest digest;
			byte[] buffer = new byte[1024];
			int len;
			FileInputStream in = null;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);

				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bigInt = new BigInteger(1, digest.digest());
				// BigInteger drops leading zero bytes, so zero-padding to width 32 keeps digests
				// that start with 0 at full length.
				value = String.format("%032x", bigInt);
			} catch (Exception e) {
				e.printStackTrace();
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				return null;
			}
		}
		return value;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param file
	 * @param dest
	 */
	public static void copyFile(final File file, final String dest) {
		File copyTo = new File(dest);
		if (!copyTo.getParentFile().exists()) {
			copyTo.mkdirs();
		}
		// An existing destination is deleted and recreated before transferTo copies from position
		// 0 over the source's size.
		if (copyTo.exists()) {
			copyTo.delete();
		}
		try {
			copyTo.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(file);
			fo = new FileOutputStream(copyTo);
			in = fi.getChannel();
			out = fo.getChannel();
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// All four streams and channels are closed in one try, and any failure while closing
			// is only printed.
			try {
				fi.close();
				in.close();
				fo.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 写入文本文件
	 * 
	 * @param text
	 * @param filePath
	 */
	public static void writeText(final String text, final String filePath) {
		File textFile = new File(filePath);
		File textDir = textFile.getParentFile();
		if (!textDir.exists()) {
			textDir.mkdirs();
		}
		if (textFile.exists()) {
			textFile.delete();
		}

		// The text passes through a 2048-char buffer into a BufferedWriter, which is flushed and
		// closed afterwards.
		int bufferSize = 2048;
		char[] buffer = new char[bufferSize];
		int count = 0;
		BufferedReader reader = new BufferedReader(new StringReader(text));
		FileWriter fw = null;
		try {
			textFile.createNewFile();
			fw = new FileWriter(textFile);
			BufferedWriter bfw = new BufferedWriter(fw);
			while ((count = reader.read(buffer)) != -1) {
				bfw.append(new String(buffer, 0, count));
				System.out.println(new String(buffer, 0, count));
			}
			bfw.flush();
			bfw.close();
			fw.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 确定文件夹存在，不存在时自动创建
	 * 
	 * @param path
	 *            文件夹的路径 不为null
	 */
	public static boolean ensureDirectory(final String path) {
		File dir = new File(path);
		// Returns true when the path already exists. Otherwise it returns whether mkdirs created
		// it, together with any missing parents.
		return dir.exists() ? true : dir.mkdirs();
	}

	/**
	 * 确定文件夹存在，不存在时自动创建
	 * 
	 * @param path
	 *            文件夹的路径 不为null
	 */
	public static boolean ensureDirectory2(final String path) {
		// Behaves exactly like ensureDirectory.
		File dir = new File(path);
		return dir.exists() ? true : dir.mkdirs();
	}

	/**
	 * 缓存文件路径
	 * 
	 * @param path
	 * @return
	 */
	public static String cacheFilePath(final String path) {
		Hash an = new Hash();
		// getBytes uses the platform default charset. The 32-byte SHA-256 gives 64 hex characters,
		// so one path always maps to the same .enc name.
		byte[] keyByte = an.sha256(path.getBytes());
		String keyStr = Encoder.HEX.encode(keyByte);
		String fname =keyStr + ".enc";
		return StoragePaths.secureZoneDir + fname;
	}

	/**
	 * 索引图片路径
	 * 
	 * @param path
	 * @return
	 */
	public static String indexImagePath(final String path) {
		Hash an = new Hash();
		// Uses the same hashing as cacheFilePath, so both names for one path share their hex part.
		byte[] keyByte = an.sha256(path.getBytes());
		String keyStr = Encoder.HEX.encode(keyByte);
		String indexStr = keyStr + ".index.jpg";
		return Preferences.getUserIndexDir() + indexStr;
	}
	
	/**
	 * recursive delete file
	 * 
	 * @param filePath
	 * @return
	 */
    public static boolean deleteRecursively(final String filePath) {
        File target = new File(filePath);
		if(!target.isDirectory()){
        	//如果是个文件，则直接把它删了；
			target.delete();
		} else{
			// Children are removed depth-first before the directory itself, because File.delete
			// does not remove a non-empty directory. A null list is skipped.
			String[] filist=target.list();//得到文件夹下面的全部文件；
			for(int m=0;filist!=null&&m<filist.length;m++){
				//使用新的路径；
				File temp=new File(filePath+"/"+filist[m]);
				deleteRecursively(temp.getAbsolutePath());
			}
			target.delete();//清了下面的了，把这个也删了；
		}
		// Always returns true, whatever was actually deleted.
		return true;
	}
}
