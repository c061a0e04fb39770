// Shortened (ProGuard) name org.abstractj.kalium.c.a = kalium's org.abstractj.kalium.keys.KeyPair (Curve25519).
// a() = getPublicKey, b() = getPrivateKey.
package org.abstractj.kalium.c;

public class a extends org.abstractj.kalium.keys.KeyPair {
    public a() {
        super();
    }

    public a(byte[] privateKey) {
        super(privateKey);
    }

    public c a() {
        return new c(getPublicKey().toBytes());
    }

    public b b() {
        return new b(getPrivateKey().toBytes());
    }
}
