/*
 * Holds the one Sha1Hasher that getInstance returns; it is created when this class is first
 * initialised.
 */
package org.rennenix.mixun.crypto;

class SingletonHolder {
	public static final Sha1Hasher INSTANCE = new Sha1Hasher();
}
