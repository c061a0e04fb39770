// Shortened (ProGuard) name org.abstractj.kalium.a.e = kalium's org.abstractj.kalium.crypto.SecretBox.
// a(nonce, message) = encrypt, b(nonce, ciphertext) = decrypt.
package org.abstractj.kalium.a;

public class e extends org.abstractj.kalium.crypto.SecretBox {
    public e(byte[] key) {
        super(key);
    }

    public byte[] a(byte[] nonce, byte[] message) {
        return encrypt(nonce, message);
    }

    public byte[] b(byte[] nonce, byte[] ciphertext) {
        return decrypt(nonce, ciphertext);
    }
}
