/*
 * Collects the app's Kalium-based message crypto: Ed25519 signing and verifying, Box encryption
 * between key pairs, and SecretBox sealing of a message for a list of recipients. One Box field is
 * built at construction from the StaticKeys public key and the identity private key. That Box
 * backs encryptWithBox and decryptWithBox and the open helpers that call them. The other methods
 * build a fresh Box or SecretBox on each call from the keys they are passed. Each seal method
 * returns a raw Pair: one encoded key string, then a list of encoded strings, in hex or Base64
 * depending on the method.
 */
package org.rennenix.mixun.crypto;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.crypto.SecretBox;
import org.abstractj.kalium.crypto.Util;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.PrivateKey;
import org.abstractj.kalium.keys.PublicKey;
import org.abstractj.kalium.keys.SigningKey;
import org.rennenix.mixun.crash.CrashException;

public final class MessageCrypto {
    public static final byte[] defaultSalt = new byte[32];
    public static final byte[] fixedIv = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 49, 52,
            50, 56, 57, 57, 51, 57, 52, 51, 49, 56, 54};
    private static final String TAG = MessageCrypto.class.getSimpleName();
    /**
     * The counter is shared by every instance and seeded from the clock when the class loads. Each
     * nextNonce call in the process gets a value one higher than the call before it.
     */
    private static final AtomicLong nonceCounter = new AtomicLong(System
            .currentTimeMillis());
    private final StaticKeys staticKeys;
    private Box box;
    private KeyPair identityKey;
    private SigningKey signingKey;

    public MessageCrypto(KeyPair identity,
                         SigningKey signing)
            throws CrashException {
        super();
        this.identityKey = identity;
        this.signingKey = signing;
        // This field serves verifyMessage; the Box below gets its public key from a second
        // StaticKeys instance.
        staticKeys = new StaticKeys();
        // The check runs before the Box is built because building it dereferences the identity key
        // pair. A missing key of either kind makes the constructor throw.
        if ((getIdentityKey() == null) || (getSigningKey() == null)) {
            throw new CrashException("Could not load ed25519 keypairs.");
        }
        box = new Box(
                new StaticKeys().getVerifyKey(),
                getIdentityKey().getPrivateKey());
    }

    public static byte[] nextNonce() {
        return formatNonce(nonceCounter.incrementAndGet());
    }

    private static byte[] formatNonce(long currentNonce) {
        // Pads with zeros to 24 decimal digits, so 42 becomes "000000000000000000000042". A
        // non-negative long has at most 19 digits, so such values always give 24 characters.
        return String.format("%024d", currentNonce).getBytes();
    }

    public final byte[] decryptWithBox(byte[] pkey, byte[] nonce) {
        return this.box.decrypt(pkey, nonce);
    }

    public final byte[] encryptWithBox(byte[] text, byte[] nonce) {
        return this.box.encrypt(text, nonce);
    }

    public KeyPair getIdentityKey() {
        return this.identityKey;
    }

    public SigningKey getSigningKey() {
        return this.signingKey;
    }

    /**
     * The getPublicKey methods encode the signing key's verify key; the getStaticPublicKey methods
     * encode the identity key pair's public key. Base64.DEFAULT adds line breaks to its output.
     */
    public final String getPublicKeyBase64() {
        return Base64.encodeToString(
                this.getSigningKey().getVerifyKey().toBytes(),
                Base64.DEFAULT);
    }

    public final String getPublicKeyHex() {
        return Encoder.HEX.encode(this.getSigningKey()
                .getVerifyKey().toBytes());
    }

    public final String getStaticPublicKeyBase64() {
        return Base64
                .encodeToString(this.getIdentityKey().getPublicKey().toBytes(), Base64.DEFAULT);
    }

    public final String getStaticPublicKeyHex() {
        return Encoder.HEX
                .encode(this.getIdentityKey().getPublicKey().toBytes());
    }

    public final String signMessage(byte[] message) {
        // The result is the hex of the signature followed by the message. With a 64-byte Ed25519
        // signature, the first 64 decoded bytes are the signature, which is the layout
        // verifyMessage reads.
        byte[] sig = this.getSigningKey().sign(message);
        return Encoder.HEX
                .encode(Util.merge(sig, message));
    }

    public final boolean verifyMessage(String toVerify, String sig) {
        byte[] signed = Util
                .slice(Encoder.HEX.decode(sig), 0, 64);
        return this.staticKeys.getSignKey().verify(toVerify.getBytes(),
                signed);
    }

    public final Pair sealBase64List(byte[] nonce,
                                            List<byte[]> messages) {
        Hash rng = new Hash();
        Random rngBuf = new Random();
        // SHA-256 of fresh random bytes gives a new 32-byte value on each call, which matches
        // SecretBox's key size.
        byte[] key = rng.sha256(rngBuf.randomBytes());

        SecretBox peerBox = new SecretBox(
                key);
        // The key string uses NO_WRAP, while each message string uses DEFAULT, which adds line
        // breaks. An empty messages list gives an empty list next to the key.
        String encKey = Base64.encodeToString(
                this.encryptWithBox(nonce, key), Base64.NO_WRAP);
        List<String> enc = new ArrayList<>();
        for (byte[] message : messages) {
            enc.add(Base64.encodeToString(
                    peerBox.encrypt(nonce, message), Base64.DEFAULT));
        }
        return new Pair(encKey, enc);
    }

    public final Pair sealForRecipients(byte[] message,
                                                List<byte[]> recipients) {
        Hash rng = new Hash();
        Random rngBuf = new Random();
        // This fresh 32-byte value is the SecretBox key and is also passed to the shared Box
        // together with the message. Both results are hex-encoded.
        byte[] nonce = rng.sha256(rngBuf.randomBytes());

        SecretBox peerBox = new SecretBox(
                nonce);
        String encKey = Encoder.HEX
                .encode(this.encryptWithBox(message, nonce));

        List<String> enc = new ArrayList<>();
        for (byte[] recipient : recipients) {
            enc.add(Encoder.HEX.encode(peerBox.encrypt(
                    message, recipient)));
        }
        return new Pair(encKey, enc);
    }

    public final Pair sealBase64ForRecipients(byte[] nonce,
                                                      byte[] message, byte[] senderPublicKey,
                                                      byte[] recipientPrivateKey, List<byte[]> recipients) {
        // Here the caller supplies the SecretBox key and passes it as the last argument of
        // encryptWithCurveKeys. That Box is built from the given sender public and recipient
        // private keys, not from this instance's keys.
        SecretBox peerBox = new SecretBox(
                nonce);
        String key = Base64.encodeToString(
                this.encryptWithCurveKeys(message, senderPublicKey,
                        recipientPrivateKey, nonce), Base64.DEFAULT);
        List<String> enc = new ArrayList<>();
        for (byte[] recipient : recipients) {
            enc.add(Base64.encodeToString(
                    peerBox.encrypt(message, recipient), Base64.DEFAULT));
        }
        return new Pair(key, enc);
    }

    public final Pair sealWithKeyForRecipients(byte[] peerKey,
                                                       byte[] message, List<byte[]> recipients) {
        Hash rng = new Hash();
        Random rngBuf = new Random();
        // The Box comes from encryptWithStaticKey, which pairs the identity private key with a
        // public key built from its second argument. Each recipient is sealed together with
        // peerKey rather than with the message.
        byte[] nonce = rng.sha256(rngBuf.randomBytes());

        SecretBox peerBox = new SecretBox(
                nonce);
        String encKey = Encoder.HEX
                .encode(this.encryptWithStaticKey(peerKey, message, nonce));
        List<String> enc = new ArrayList<>();
        for (byte[] recipient : recipients) {
            enc.add(Encoder.HEX.encode(peerBox.encrypt(
                    peerKey, recipient)));
        }
        return new Pair(encKey, enc);
    }

    public final Pair sealWithKeysForRecipients(byte[] message,
                                                byte[] senderPublicKey, byte[] recipientPrivateKey,
                                                List<byte[]> recipients) {
        Hash rng = new Hash();
        Random rngBuf = new Random();
        // This works like sealForRecipients, except that the Box comes from the caller's curve
        // keys.
        byte[] nonce = rng.sha256(rngBuf.randomBytes());

        SecretBox peerBox = new SecretBox(
                nonce);
        String encKey = Encoder.HEX
                .encode(this.encryptWithCurveKeys(message, senderPublicKey,
                        recipientPrivateKey, nonce));
        List<String> enc = new ArrayList<>();
        for (byte[] recipient : recipients) {
            enc.add(Encoder.HEX.encode(peerBox.encrypt(
                    message, recipient)));
        }
        return new Pair(encKey, enc);
    }

    public final Pair sealBase64WithKeys(
            byte[] message, byte[] senderPublicKey,
            byte[] recipientPrivateKey, List<byte[]> recipients) {
        Hash rng = new Hash();
        Random rngBuf = new Random();
        // This is the Base64 (DEFAULT) form of sealWithKeysForRecipients.
        byte[] nonce = rng.sha256(rngBuf.randomBytes());
        SecretBox peerBox = new SecretBox(
                nonce);
        String encKey = Base64.encodeToString(this.encryptWithCurveKeys(
                message, senderPublicKey, recipientPrivateKey, nonce), Base64.DEFAULT);
        List<String> enc = new ArrayList<>();
        for (byte[] recipient : recipients) {
            enc.add(Base64.encodeToString(
                    peerBox.encrypt(message, recipient), Base64.DEFAULT));
        }
        return new Pair(encKey, enc);
    }

    public final Pair sealBase64WithKey(
            byte[] message, byte[] peerKey, List<byte[]> recipients) {
        byte[] nonce = new Hash()
                .sha256(new Random().randomBytes());
        SecretBox peerBox = new SecretBox(
                nonce);

        // message goes first and peerKey second into encryptWithStaticKey, so the Box's public key
        // is built from peerKey.
        String encKey = Base64.encodeToString(this.encryptWithStaticKey(
                message, peerKey, nonce), Base64.DEFAULT);
        List<String> enc = new ArrayList<>();
        for (byte[] recipient : recipients) {
            enc.add(Base64.encodeToString(
                    peerBox.encrypt(message, recipient), Base64.DEFAULT));
        }
        return new Pair(encKey, enc);
    }

    public final byte[] openBase64(byte[] pkey, String nonceBase64,
                                   String text) {
        // The shared Box recovers the SecretBox key from the Base64 string, and that key then
        // opens the Base64 text.
        byte[] nonce = this.decryptWithBox(pkey, Base64.decode(
                nonceBase64, Base64.DEFAULT));
        SecretBox peerBox = new SecretBox(
                nonce);
        return peerBox.decrypt(pkey, Base64.decode(text, Base64.DEFAULT));
    }

    /**
     * If base64 decoding or decryption fails, retries with hex encoding.
     */
    public final byte[] openBase64WithFallback(byte[] peerKey,
                                               byte[] message, String encContentKeyBase64, String encContent) {
        byte[] nonce, content;
        // On any RuntimeException, including a decode error or a failed decryption, the whole
        // sequence runs again with hex decoding. Only a warning without the exception is logged,
        // and a second failure goes to the caller.
        try {
            nonce = this.decryptWithStaticKey(peerKey, message,
                    Base64.decode(encContentKeyBase64, Base64.DEFAULT));
            SecretBox peerBoxAfterFallback = new SecretBox(nonce);
            content = peerBoxAfterFallback.decrypt(peerKey, Base64.decode(
                    encContent, Base64.DEFAULT));
        } catch (RuntimeException e) {
            Log.w(TAG, "use base64 decryptFile peer msg failed, replace it with hex.");
            nonce = this.decryptWithStaticKey(peerKey, message,
                    Encoder.HEX
                            .decode(encContentKeyBase64));
            SecretBox peerBoxAfterFallback = new SecretBox(nonce);
            content = peerBoxAfterFallback.decrypt(peerKey,
                    Encoder.HEX.decode(encContent));
        }

        return content;
    }

    public final List<byte[]> openForRecipients(byte[] pkey,
                                          String nonceHex, List<String> text) {
        // One key, recovered through the shared Box, opens every hex string in order, so the
        // result matches text index by index. A single failure aborts the whole list.
        byte[] nonce = this.decryptWithBox(pkey,
                Encoder.HEX.decode(nonceHex));
        SecretBox peerBox = new SecretBox(
                nonce);
        List<byte[]> ret = new ArrayList<>();
        for (String t : text) {
            ret.add(peerBox.decrypt(pkey,
                    Encoder.HEX.decode(t)));
        }
        return ret;
    }

    public final byte[] openHex(byte[] pkey, String nonceHex,
                                String text) {
        byte[] nonce = this.decryptWithBox(pkey,
                Encoder.HEX.decode(nonceHex));
        SecretBox peerBox = new SecretBox(
                nonce);
        return peerBox.decrypt(pkey,
                Encoder.HEX.decode(text));
    }

    public final byte[] openRoomMsgWithKey(byte[] message,
                                           byte[] senderPublicKey, byte[] recipientPrivateKey,
                                           String keyHex, String textHex) {
        // The SecretBox key comes from a Box built from the caller's curve keys, not from the
        // shared Box.
        byte[] nonce = this.decryptWithCurveKeys(message,
                senderPublicKey, recipientPrivateKey,
                Encoder.HEX.decode(keyHex));

        SecretBox peerBox = new SecretBox(nonce);
        return peerBox.decrypt(message,
                Encoder.HEX.decode(textHex));
    }

    /**
     * If base64 decoding or decryption fails, retries with hex encoding.
     */
    public final byte[] decryptRoomMsg(byte[] pkey, byte[] key,
                                       byte[] peerKey, String nonceBase64, String text) {
        byte[] nonce, content;
        // The Box is built from key as the public key and peerKey as the private key. As in
        // openBase64WithFallback, a failure in the hex retry is not caught.
        try {
            nonce = this
                    .decryptWithCurveKeys(pkey, key, peerKey,
                            Base64.decode(nonceBase64, Base64.DEFAULT));
            SecretBox boxAfterFallback = new SecretBox(
                    nonce);
            content = boxAfterFallback.decrypt(pkey,
                    Base64.decode(text, Base64.DEFAULT));
        } catch (RuntimeException e) {
            Log.w(TAG, "use base64 decryptFile room msg failed, replace it with hex.");
            nonce = this.decryptWithCurveKeys(pkey, key, peerKey,
                    Encoder.HEX.decode(nonceBase64));
            SecretBox boxAfterFallback = new SecretBox(
                    nonce);
            content = boxAfterFallback.decrypt(pkey,
                    Encoder.HEX.decode(text));
        }
        return content;
    }

    public final byte[] decryptBytes(byte[] shared, byte[] peerKey,
                                     byte[] nonce) {
        // peerKey is the SecretBox key here, and no Box is used.
        SecretBox peerBox = new SecretBox(
                peerKey);
        return peerBox.decrypt(shared, nonce);
    }

    public final byte[] decryptWithStaticKey(byte[] peerKey,
                                             byte[] senderKey, byte[] nonce) {
        // Each call builds a new Box that pairs senderKey, as the public key, with the identity
        // private key. The shared box field is not touched.
        return new Box(new PublicKey(
                senderKey), this.getIdentityKey().getPrivateKey())
                .decrypt(peerKey, nonce);
    }

    public final byte[] decryptWithCurveKeys(byte[] peerKey,
                                             byte[] senderPublicKey, byte[] recipientPrivateKey,
                                             byte[] nonce) {
        // Neither key comes from this instance, so this works with any key pair the caller holds.
        return new Box(
                new PublicKey(senderPublicKey),
                new PrivateKey(recipientPrivateKey))
                .decrypt(peerKey, nonce);
    }

    public final byte[] encryptWithStaticKey(byte[] peerKey,
                                             byte[] senderKey, byte[] nonce) {
        return new Box(new PublicKey(
                senderKey), this.getIdentityKey().getPrivateKey())
                .encrypt(peerKey, nonce);
    }

    public final byte[] encryptWithCurveKeys(byte[] message,
                                             byte[] senderPublicKey, byte[] recipientPrivateKey,
                                             byte[] text) {
        return new Box(
                new PublicKey(senderPublicKey),
                new PrivateKey(recipientPrivateKey))
                .encrypt(message, text);
    }

    public final byte[] encryptWithPeerKey(byte[] message,
                                           byte[] text, byte[] pkey) {
        // text is the SecretBox key here, so it must be 32 bytes long.
        SecretBox roomBox = new SecretBox(
                text);
        return roomBox.encrypt(message, pkey);
    }

}
