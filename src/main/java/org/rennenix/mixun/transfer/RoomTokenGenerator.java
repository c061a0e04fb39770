/*
 * Signs OSS requests for room files. generateToken joins the method, content MD5, content type and
 * date into a request string and asks owner.cryptoManager for authorization data; which call it
 * makes depends on the HTTP method and owner.indexMode. It then prefixes that data with a fixed
 * OSS key-id string. Index-mode calls pass owner.userConfig.roomType, while non-index upload calls
 * pass the room type stored for owner.userId. Two static fields of OssFileManager are shared by
 * all instances: a one-entry cache of the last GET token, and deleteStatus for the DELETE result.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.TokenGenerator;

import org.rennenix.mixun.config.DatabaseManager;

class RoomTokenGenerator extends TokenGenerator {

    final OssFileManager owner;

    final String accessKey;




    RoomTokenGenerator(OssFileManager owner,String accessKey) {
        this.owner = owner;
        this.accessKey=accessKey;
    }

    @Override
    public String generateToken(String method, String inContentMd5,
                                String inType, String date, String headers, String resource) {
        Log.d(OssFileManager.TAG, "ossHeaders is " + headers + "  resource is " + resource);
        // Example: PUT, an empty MD5, image/jpeg and date D give PUT\n\nimage/jpeg\nD. Neither
        // headers nor resource is part of this string.
        String request = method + "\n" + inContentMd5 + "\n" + inType
                + "\n" + date;
        Log.d(OssFileManager.TAG, "request is " + request);

        String fileId=null;
        String extra=null;
        // strip the fixed-length prefix from the resource path
        if (owner.indexMode){
            // The resource must be at least 59 characters long here, or 54 in the other branch,
            // because these cuts run outside the try.
            extra=resource.substring(59,resource.length());
        }else {
            extra=resource.substring(54,resource.length());
        }
        fileId=resource.substring(18,resource.length());
        int uploadType = DatabaseManager.getRoomStore().getRoomType(owner.userId);
        String getUploadAuth="PUT";
        String postUploadAuth="POST";
        String deleteAuth="DELETE";
        String authData=null;

        Log.v(OssFileManager.TAG, "getAuth,current thread" + Thread.currentThread().getId());
        try {
            // PUT and POST get data only when headers is exactly empty; any other headers leave
            // authData null and lead to the failure return. A null headers throws inside the try
            // and ends the same way.
            if (method.equals(getUploadAuth)&&headers.equals("")) {
                if (owner.indexMode){
                    authData=owner.cryptoManager.getRoomFileIndexAuth(owner.userId,request,accessKey,extra,owner.userConfig.roomType);
                }else{
                    authData=owner.cryptoManager.getRoomFileUploadAuth(owner.userId,request,accessKey,extra,uploadType);
                }
            } else if (method.equals(postUploadAuth)&&headers.equals("")) {
                if (owner.indexMode){
                    authData=owner.cryptoManager.getRoomFileIndexAuth(owner.userId,request,accessKey,extra,owner.userConfig.roomType);
                    Log.d(OssFileManager.TAG, "extra" + extra);
                }else{
                    authData=owner.cryptoManager.getRoomFileUploadAuth(owner.userId,request,accessKey,extra,uploadType);
                }
            } else if (method.equals(deleteAuth)) {
                OssFileManager.deleteStatus=null;
                // deleteStatus is reset first and set only when the answer is release. That is the
                // one exit that returns null instead of a string.
                authData=owner.cryptoManager.getRoomFileDeleteAuth(owner.userId,fileId,request,owner.userConfig.roomType);

                if (authData.equals("release")) {
                    OssFileManager.deleteStatus=authData;
                    return null;
                }
            } else if (method.equals("GET")){
                if (owner.indexMode){
                    authData=owner.cryptoManager.getRoomFileDownloadIndexAuth(owner.userId,request,accessKey,owner.userConfig.roomType);
                }else{
                    // reuse the token of an identical previous request for the same object
                    if ((request + resource).equals(OssFileManager.lastAuthRequest)){
                        // The cached value already carries the prefix, so it is returned as is.
                        // Empty answers are never cached.
                        return OssFileManager.lastAuthToken;
                    }else{
                        String fileKey=accessKey;
                        authData=owner.cryptoManager.getRoomFileDownloadAuth(owner.userId, request, fileKey, owner.userConfig.roomType);
                        if (!TextUtils.isEmpty(authData)) {
                            OssFileManager.lastAuthRequest=request + resource;
                            OssFileManager.lastAuthToken="OSS ACCESS_KEY_ID_PLACEHOLDER:"+authData;
                        }
                    }
                }
            }else if (method.equals("HEAD")){
                if (owner.indexMode){
                    authData=owner.cryptoManager.getRoomFileDownloadIndexAuth(owner.userId,request,accessKey,owner.userConfig.roomType);

                }else{
                    authData=owner.cryptoManager.getRoomFileDownloadAuth(owner.userId,request,accessKey,owner.userConfig.roomType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            authData=null;
        }
        // A failed request, or a method with no branch above, returns the bare prefix rather than
        // null.
        String auth = "OSS ACCESS_KEY_ID_PLACEHOLDER:";
        if(TextUtils.isEmpty(authData)){
            Log.e(OssFileManager.TAG, "get auth data failed, stop upload/download action...");
            return  auth;
        }
        auth += authData;
        Log.d(OssFileManager.TAG, "auth is ready");
        return auth;
    }

}
