/*
 * Builds the Authorization header that the OSS SDK attaches to each request, by asking the app's
 * server API for a signature instead of signing locally. The SDK calls generateToken with the
 * request parts, and the method joins them into a newline-separated string and slices server and
 * query strings from the resource. It then dispatches on the HTTP method to the matching serverApi
 * call, and indexMode on the owning CloudStorage picks the index or the regular endpoints. It
 * shares static state with CloudStorage: deleteStatus for DELETE results and a one-entry cache of
 * GET headers.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.TokenGenerator;

class AuthTokenGenerator extends TokenGenerator {

    /**
     * Passed to the server API as the caller's key on every signing call except DELETE;
     * CloudStorage.initFileBucket supplies the login user id here.
     */
    final String accessKey;
    /**
     * indexMode and serverApi are read from the owner on every call, so changes there apply to
     * later requests.
     */
    final CloudStorage owner;

    AuthTokenGenerator(CloudStorage owner, String accessKey) {
        this.owner = owner;
        this.accessKey = accessKey;
    }

    @Override
    public String generateToken(String method, String parms, String type, String date,
            String body, String resource) {

        // For example, method "GET", empty parms, type "text/plain" and a date give
        // "GET\n\ntext/plain\n" followed by the date. This string is what gets signed, and
        // together with resource it keys the GET cache.
        String request = method + "\n" + parms + "\n" + type + "\n" + date;
        Log.d(CloudStorage.TAG, "resource is " + resource);
        Log.d(CloudStorage.TAG, "request is " + request);

        String server = "";
        String query = "";
        // resource must be at least 59 characters long in index mode and 54 otherwise. If it is
        // shorter, substring throws StringIndexOutOfBoundsException here, outside the try, and the
        // exception reaches the SDK.
        if (owner.indexMode) {
            server = resource.substring(59, resource.length());
            query = resource.substring(18, resource.length());

        } else {
            server = resource.substring(54, resource.length());
            query = resource.substring(18, resource.length());
        }
        String auth = null;
        try {
            // PUT => upload/update
            if (method.equals("PUT") && body.equals("")) {
                if (owner.indexMode) {
                    auth = owner.serverApi.getFileIndexAuth(request, accessKey, server);
                } else {
                    auth = owner.serverApi.requestUploadAuth(request, accessKey, server);
                }

            }
            // POST => PUTリクエストINIT（マルチパート）。
            else if (method.equals("POST") && body.equals("")) {
                if (owner.indexMode) {
                    auth = owner.serverApi.getFileIndexAuth(request, accessKey, server);
                    Log.d(CloudStorage.TAG, "extra" + server);
                } else {
                    auth = owner.serverApi.requestUploadAuth(request, accessKey, server);
                }
            }
            // DELETE => delete file
            else if (method.equals("DELETE")) {
                // Cleared first so that a "release" from an earlier delete cannot carry over into
                // CloudStorage.deleteObject's result.
                CloudStorage.deleteStatus = null;
                auth = owner.serverApi.deleteFile(query, request);
                // A "release" reply is recorded in deleteStatus and a null token is returned.
                // CloudStorage.deleteObject reads deleteStatus after delete() throws and returns
                // 2.
                if (auth.equals("release")) {
                    CloudStorage.deleteStatus = auth;
                    return null;
                }

            }
            // GET => ObjectにGETリクエスト
            else if (method.equals("GET")) {
                if (owner.indexMode) {
                    auth = owner.serverApi.getDownloadIndexAuth(request, accessKey);
                } else {
                    // The same request and resource as the last call reuse the stored header
                    // without a server round trip. Only successful non-index GETs fill this cache,
                    // and HEAD never uses it.
                    if ((request + resource).equals(CloudStorage.lastRequest)) {
                        return CloudStorage.lastAuthHeader;
                    }
                    auth = owner.serverApi.getDownloadAuth(request, accessKey);
                    if (!TextUtils.isEmpty(auth)) {
                        CloudStorage.lastRequest = request + resource;
                        CloudStorage.lastAuthHeader = "OSS YOUR_ACCESS_KEY_ID:" + auth;
                    }
                }
            } else if (method.equals("HEAD")) {
                if (owner.indexMode) {
                    auth = owner.serverApi.getDownloadIndexAuth(request, accessKey);
                } else {
                    auth = owner.serverApi.getDownloadAuth(request, accessKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String authHeader = "";
        // A null or empty result, including one left by a caught exception or by an unhandled
        // method, still yields a header, with nothing after the colon.
        if (TextUtils.isEmpty(auth)) {
            Log.e(CloudStorage.TAG, "get auth data failed, stop upload/download action...");
            authHeader = "OSS YOUR_ACCESS_KEY_ID:";
        } else {
            authHeader = "OSS YOUR_ACCESS_KEY_ID:" + auth;
            Log.d(CloudStorage.TAG, "get auth data success");
        }
        return authHeader;
    }
}
