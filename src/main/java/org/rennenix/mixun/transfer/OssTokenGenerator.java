/*
 * Produces OSS authorization headers. It sends the method, MD5, content type and date, joined by
 * newlines, to the owner's server API together with the forUpload flag, and returns the reply as
 * the signature after a fixed "OSS" key-id prefix.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.TokenGenerator;

class OssTokenGenerator extends TokenGenerator {

	final CloudStorage owner;
	final boolean forUpload;

	OssTokenGenerator(CloudStorage owner, boolean forUpload) {
		this.owner = owner;
		this.forUpload = forUpload;
	}

	@Override
	public String generateToken(String method, String md5, String type,
			String date, String ossHeaders, String resource) {
		Log.d(CloudStorage.TAG, "ossHeaders is " + ossHeaders + "  resource is " + resource);
		String request = method + "\n" + md5 + "\n" + type + "\n" + date;
		Log.d(CloudStorage.TAG, "request is " + request);
		String auth = null;
		
		Log.v(CloudStorage.TAG, "getAuth, current thread, " + Thread.currentThread().getId());
		
		try {
			auth = owner.serverApi.getUploadAuth(request, forUpload);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the server reply is null, empty or the call throws, only the prefix is returned, with
		// an empty signature.
		if(TextUtils.isEmpty(auth)) {
			Log.e(CloudStorage.TAG, "get auth data failed, stop upload/download action...");
			auth = "OSS YOUR_ACCESS_KEY_ID:";
		} else {
			auth = "OSS YOUR_ACCESS_KEY_ID:" + auth;
			Log.d(CloudStorage.TAG, "auth is " + auth);
		}

		return auth;
	}	
}
