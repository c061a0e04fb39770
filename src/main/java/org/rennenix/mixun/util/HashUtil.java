/*
 * Hashes the password followed by the salt, or the password alone when salt is null, with SHA-1,
 * and returns lowercase hex; a missing algorithm is rethrown as IllegalStateException.
 */
package org.rennenix.mixun.util;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.rennenix.mixun.crypto.Sha1Hasher;

/**
 * 密码哈希：SHA-1(password + salt) 的十六进制串，发送给服务器并保存在用户资料中
 */
public class HashUtil {

	public static String hash(String password, String salt) {
		String text = salt == null ? password : password + salt;
		try {
			return new String(Hex.encodeHex(Sha1Hasher.getInstance().hashBytes(text.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
