// Shortened (ProGuard) name org.abstractj.kalium.c.b = kalium's org.abstractj.kalium.keys.PrivateKey.
// a() = toBytes, b() = the key bytes as a Base64 string (toString() stays hex).
package org.abstractj.kalium.c;

public class b extends org.abstractj.kalium.keys.PrivateKey {
    public b(byte[] key) {
        super(key);
    }

    public b(String hexKey) {
        super(hexKey);
    }

    public byte[] a() {
        return toBytes();
    }

    public String b() {
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(toBytes()));
    }
}
