// Shortened (ProGuard) name org.abstractj.kalium.a.d = kalium's org.abstractj.kalium.crypto.Random.
// a() = randomBytes() (32 bytes).
package org.abstractj.kalium.a;

public class d extends org.abstractj.kalium.crypto.Random {
    public byte[] a() {
        return randomBytes();
    }
}
