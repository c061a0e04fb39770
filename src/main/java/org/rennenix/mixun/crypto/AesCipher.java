/*
 * Wraps two AES/CBC/PKCS5Padding ciphers, one that encrypts and one that decrypts. Both use either
 * a random 128-bit key or the MD5 digest of a passphrase as the key. Both are set up once with the
 * same 16-byte IV and reused for every call. Each doFinal returns a cipher to that starting state,
 * so every encrypt or decrypt call handles one independent message. Any JCE failure is rethrown as
 * CrashException.
 */
package org.rennenix.mixun.crypto;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.rennenix.mixun.crash.CrashException;

public class AesCipher {
	Cipher encryptor;
    Cipher decryptor;   
    byte[] buffer = new byte[1024];
 
    /**
     * Using a KeyGenerator to generate a random 128-bit key
     * @throws CrashException 
     */
    public AesCipher() throws CrashException {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            keygen.init(128);
            // The key is never stored or returned, so only this instance can decrypt what it
            // encrypts.
            SecretKey key = keygen.generateKey();
            initCiphers(key);
        } catch (Exception e) {
            throw new CrashException(e);
        }
    }
 
    /**
     * Using passphrase to generate secretkey spec
     * @param passwd
     * @throws CrashException 
     */
    public AesCipher(String passwd) throws CrashException {
        // The MD5 digest is 16 bytes, so any passphrase gives an AES-128 key. A null passphrase
        // throws inside md5Key's try and comes out as CrashException.
        SecretKey key = new SecretKeySpec(md5Key(passwd), "AES");
        initCiphers(key);
    }
    
    private void initCiphers(SecretKey secKey) throws CrashException {
    	 byte[] iv = new byte[] {
                 (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03,
                 (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
                 (byte) 0x08, (byte) 0x09, (byte) 0x0A, (byte) 0x0B,
                 (byte) 0x0C, (byte) 0x0D, (byte) 0x0E, (byte) 0x0F
         };
         AlgorithmParameterSpec algParamSpec = new IvParameterSpec(iv);
 
         try {
             encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
             decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
             encryptor.init(Cipher.ENCRYPT_MODE, secKey, algParamSpec);
             decryptor.init(Cipher.DECRYPT_MODE, secKey, algParamSpec);
         } catch (Exception e) {
        	 throw new CrashException(e);
         }
    }
 
    /**
     * Use MD5 algorithm to transform passphrase
     * @param pass
     * @return byte[] of encrypt key
     */
    private static byte[] md5Key(String pass) throws CrashException {
    	try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] digestOfPassword = md.digest(pass.getBytes("UTF-8"));
	        return digestOfPassword;
    	} catch (Exception e) {
    		throw new CrashException(e);
    	}       
    }
    
    /**
     * Encrypt data
     * @param data
     * @return byte[]
     */
    public byte[] encrypt(byte[] data) throws CrashException {
    	try {
    		// PKCS5 padding rounds the output up to the next multiple of 16 and always adds at
    		// least one byte, so 100 bytes become 112 and 16 bytes become 32.
    		return encryptor.doFinal(data, 0, data.length);
    	} catch (Exception e) {
    		throw new CrashException(e);
    	}
    }
    
    /**
     * Decrypt data
     * @param data
     * @return byte[]
     */
    public byte[] decrypt(byte[] data) throws CrashException {
    	try {
    		// Ciphertext made with another key, or with damaged padding, fails here and is
    		// rethrown as CrashException.
    		return decryptor.doFinal(data, 0, data.length);
    	} catch (Exception e) {
    		throw new CrashException(e);
    	}
    }
}
