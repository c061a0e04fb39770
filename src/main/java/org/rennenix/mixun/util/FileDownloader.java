/*
 * Two blocking download helpers. One reads an HTTP response body and parses it as a JSON object;
 * the other copies a file from an object-storage bucket to a local path through the OSS SDK. Both
 * print the exception and report failure by return value (null or false) instead of throwing.
 */
package org.rennenix.mixun.util;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FileDownloader {
	protected static final String TAG = FileDownloader.class.getSimpleName();
	
	/**
	 * Returns null on any failure: network errors, error responses that make getInputStream throw,
	 * and bodies that aren't a JSON object.
	 */
	public static JSONObject fetchJson(String url) {
		JSONObject result = null;
		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			StringBuffer sb = new StringBuffer();
			// readLine strips line breaks, so lines are joined directly; JSON tolerates this
			// because whitespace between tokens carries no meaning.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// The stream and the reader are closed in separate guarded blocks, so a failure
			// closing one doesn't skip the other.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static boolean downloadFile(String remotePath, String localPath) {
		File localFile = new File(localPath);
		// Any existing local file is deleted first, so an earlier copy isn't mistaken for this
		// download's result.
		if (localFile.exists()) {
			localFile.delete();
		}
		
		// The service's global host and ACL defaults are set again on every call, before the
		// bucket and file handles are built.
		OSSService ossService = OSSServiceProvider.getService();
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		OSSBucket ossBucket = ossService.getOssBucket("sample-cdn");
		ossBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		OSSFile ossFile = ossService.getOssFile(ossBucket, remotePath);
		// OSSException and every other exception both map to false; the method returns true only
		// when downloadTo returns normally.
		try {
			ossFile.downloadTo(localPath);
		} catch (OSSException e) {
			e.printStackTrace();
			Logger.e(TAG, "download failed...");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "download failed...");
			return false;
		}
		Logger.i(TAG, "download finished...");
		return true;
	}
}
