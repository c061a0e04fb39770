// Shortened (ProGuard) name org.a.a.a.a.b = commons-codec's org.apache.commons.codec.binary.Hex.
// a(bytes) = encodeHex (lower-case chars).
package org.a.a.a.a;

import org.apache.commons.codec.binary.Hex;

public class b {
    public static char[] a(byte[] data) {
        return Hex.encodeHex(data);
    }
}
