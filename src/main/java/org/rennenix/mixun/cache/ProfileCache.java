/*
 * Provides one lazily created, shared MemoryCache limited to 200 entries.
 */
package org.rennenix.mixun.cache;

public class ProfileCache extends MemoryCache {

	private static ProfileCache instance;

	private ProfileCache() {
		super(200);
	}

	public static ProfileCache getInstance() {
		if (instance == null) {
			instance = new ProfileCache();
		}
		return instance;
	}
}
