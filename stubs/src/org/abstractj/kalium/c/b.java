// Shortened (ProGuard) name org.abstractj.kalium.c.b = kalium's org.abstractj.kalium.keys.PrivateKey.
// a() = toBytes, b() = toString (hex).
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
        return toString();
    }
}
