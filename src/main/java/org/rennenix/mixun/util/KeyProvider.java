package org.rennenix.mixun.util;

/**
 * Source of the plain magic-key material for Preferences.createMagicKey.
 * This build holds no key material and makes none: getKey() returns an empty string, so the
 * magic key made from it is refused by the licence check (Preferences.checkLicense).
 */
public class KeyProvider {

	private static final KeyProvider INSTANCE = new KeyProvider();

	public static KeyProvider getInstance() {
		return INSTANCE;
	}

	public String getKey() {
		return "";
	}
}
