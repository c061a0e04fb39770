/*
 * Computes SHA-1 digests of files or byte arrays through one shared instance, which only this
 * package can create through SingletonHolder. Each call makes its own MessageDigest, so the
 * instance keeps no state between calls.
 */
package org.rennenix.mixun.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {
	Sha1Hasher() {
	}
	
	public static Sha1Hasher getInstance() {
		return SingletonHolder.INSTANCE;
	}
		
	public byte[] hashFile(File entry) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		InputStream stream = new FileInputStream(entry);
		try {
		byte[] buf = new byte[4096];
			
		int len;
		// Reads in 4096-byte chunks until read returns -1. An empty file gives the 20-byte digest
		// of empty input. The finally block closes the stream even when a read fails.
		do {
			len = stream.read(buf);
			if (len > 0) {
				digest.update(buf, 0, len);
			}
		} while (len != -1);

		} finally {
			stream.close();
		}
		return digest.digest();
	}
	
	public byte[] hashBytes(byte[] message) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(message, 0, message.length);
		
		return digest.digest();
	}
}
