// Shortened (ProGuard) name org.abstractj.kalium.a.b = kalium's org.abstractj.kalium.crypto.Hash.
// a(bytes) = sha256.
package org.abstractj.kalium.a;

public class b extends org.abstractj.kalium.crypto.Hash {
    public byte[] a(byte[] message) {
        return sha256(message);
    }
}
