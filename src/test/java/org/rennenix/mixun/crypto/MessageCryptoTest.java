/*
 * Gives two MessageCrypto users fresh key pairs. alice seals a text for bob's public key, and bob
 * opens it with alice's public key. A copy whose last character is changed must make opening
 * throw.
 */
package org.rennenix.mixun.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import java.util.Collections;
import java.util.List;

import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCryptoTest {

    private static MessageCrypto user() throws Exception {
        return new MessageCrypto(new KeyPair(), new SigningKey());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void whatOneUserSealsTheOtherOpensAndAChangedByteIsRefused() throws Exception {
        MessageCrypto alice = user();
        MessageCrypto bob = user();
        byte[] nonce = MessageCrypto.nextNonce();
        byte[] text = "hello bob".getBytes("UTF-8");

        // The pair's first value is passed back as the key argument when opening, and its second
        // value holds one sealed content for each item in the list.
        Pair<String, List<String>> sealed = alice.sealWithKeyForRecipients(nonce,
                bob.getIdentityKey().getPublicKey().toBytes(), Collections.singletonList(text));
        byte[] alicePublic = alice.getIdentityKey().getPublicKey().toBytes();

        assertArrayEquals(text, bob.openBase64WithFallback(nonce, alicePublic,
                sealed.first, sealed.second.get(0)));

        String content = sealed.second.get(0);
        char last = content.charAt(content.length() - 1);
        // The last character is flipped to '1' if it was '0' and to '0' otherwise, so the content
        // always differs.
        String changed = content.substring(0, content.length() - 1) + (last == '0' ? '1' : '0');
        try {
            bob.openBase64WithFallback(nonce, alicePublic, sealed.first, changed);
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // cannot swallow it.
            fail("a changed byte must be refused");
        } catch (RuntimeException expected) {
            // refused
        }
    }
}
