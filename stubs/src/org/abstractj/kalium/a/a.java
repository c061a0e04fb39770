// Shortened (ProGuard) name org.abstractj.kalium.a.a = kalium's org.abstractj.kalium.crypto.Box.
// a(nonce, message) = encrypt, b(nonce, ciphertext) = decrypt.
package org.abstractj.kalium.a;

public class a extends org.abstractj.kalium.crypto.Box {
    public a(org.abstractj.kalium.c.c publicKey, org.abstractj.kalium.c.b privateKey) {
        super(publicKey, privateKey);
    }

    public byte[] a(byte[] nonce, byte[] message) {
        return encrypt(nonce, message);
    }

    public byte[] b(byte[] nonce, byte[] ciphertext) {
        return decrypt(nonce, ciphertext);
    }
}
