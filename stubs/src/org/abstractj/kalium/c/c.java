// Shortened (ProGuard) name org.abstractj.kalium.c.c = kalium's org.abstractj.kalium.keys.PublicKey.
// a() = toBytes, b() = the key bytes as a Base64 string (toString() stays hex).
package org.abstractj.kalium.c;

public class c extends org.abstractj.kalium.keys.PublicKey {
    public c(byte[] key) {
        super(key);
    }

    public c(String hexKey) {
        super(hexKey);
    }

    public byte[] a() {
        return toBytes();
    }

    public String b() {
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(toBytes()));
    }
}
