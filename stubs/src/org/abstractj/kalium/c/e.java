// Shortened (ProGuard) name org.abstractj.kalium.c.e = kalium's org.abstractj.kalium.keys.VerifyKey (Ed25519).
// a() = toBytes, a(message, signature) = verify.
package org.abstractj.kalium.c;

public class e extends org.abstractj.kalium.keys.VerifyKey {
    public e(byte[] key) {
        super(key);
    }

    public e(String key, org.abstractj.kalium.b.a encoder) {
        super(key, encoder);
    }

    public byte[] a() {
        return toBytes();
    }

    public boolean a(byte[] message, byte[] signature) {
        return verify(message, signature);
    }
}
