// Shortened (ProGuard) name org.abstractj.kalium.c.d = kalium's org.abstractj.kalium.keys.SigningKey (Ed25519).
// a() = getVerifyKey, a(message) = sign, b() = toBytes (seed).
package org.abstractj.kalium.c;

public class d extends org.abstractj.kalium.keys.SigningKey {
    public d() {
        super();
    }

    public d(byte[] seed) {
        super(seed);
    }

    public e a() {
        return new e(getVerifyKey().toBytes());
    }

    public byte[] a(byte[] message) {
        return sign(message);
    }

    public byte[] b() {
        return toBytes();
    }
}
