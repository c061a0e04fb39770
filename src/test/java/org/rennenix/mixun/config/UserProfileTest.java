/*
 * Creates a profile with fresh keys through LocalUser, then reloads it as a restart would. It
 * checks that the encryption key pair and the signing key come back byte for byte, and that an
 * unknown user has neither a profile nor a loadable one. alice01's stored profile is deleted at
 * the end because storage outlives a single test.
 */
package org.rennenix.mixun.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void aCreatedProfileIsStoredAndLoadedAgainWithTheSameKeys() {
        UserProfile created = LocalUser.create("alice01", "secret99");
        // The key bytes are taken before the reload so that the loaded keys are compared with what
        // create produced.
        byte[] secret = created.getSecretKey().getPrivateKey().toBytes();
        byte[] publicKey = created.getSecretKey().getPublicKey().toBytes();
        byte[] signing = created.getSigningKey().toBytes();

        UserProfile loaded = LocalUser.reload("alice01");
        assertTrue(DatabaseManager.isLoaded());
        assertEquals("alice01", loaded.peerId);
        assertEquals("alice01", DatabaseManager.getUserId());
        assertArrayEquals(secret, loaded.getSecretKey().getPrivateKey().toBytes());
        assertArrayEquals(publicKey, loaded.getSecretKey().getPublicKey().toBytes());
        assertArrayEquals(signing, loaded.getSigningKey().toBytes());
        assertArrayEquals(created.getSigningKey().getVerifyKey().toBytes(), loaded.getSigningKey().getVerifyKey().toBytes());

        // bob02 was never created, so both the check and the load must come back empty.
        assertFalse(DatabaseManager.hasProfile("bob02"));
        assertNull(UserProfile.load("bob02"));
        LocalUser.leave("alice01");
    }
}
