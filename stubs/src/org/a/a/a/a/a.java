// Shortened (ProGuard) name org.a.a.a.a.a = commons-codec's org.apache.commons.codec.binary.Base64.
// a(bytes) = encodeBase64, b(bytes) = decodeBase64.
// Kept only for Preferences' licence-check code (api/Preferences.java), which is left as given.
package org.a.a.a.a;

import org.apache.commons.codec.binary.Base64;

public class a {
    public static byte[] a(byte[] data) {
        return Base64.encodeBase64(data);
    }

    public static byte[] b(byte[] data) {
        return Base64.decodeBase64(data);
    }
}
