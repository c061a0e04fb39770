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
        byte[] secret = created.getSecretKey().b().a();
        byte[] publicKey = created.getSecretKey().a().a();
        byte[] signing = created.getSigningKey().b();

        UserProfile loaded = LocalUser.reload("alice01");
        assertTrue(DatabaseManager.isLoaded());
        assertEquals("alice01", loaded.peerId);
        assertEquals("alice01", DatabaseManager.getUserId());
        assertArrayEquals(secret, loaded.getSecretKey().b().a());
        assertArrayEquals(publicKey, loaded.getSecretKey().a().a());
        assertArrayEquals(signing, loaded.getSigningKey().b());
        assertArrayEquals(created.getSigningKey().a().a(), loaded.getSigningKey().a().a());

        assertFalse(DatabaseManager.hasProfile("bob02"));
        assertNull(UserProfile.load("bob02"));
        LocalUser.leave("alice01");
    }
}
