/*
 * Holds the one shared ContactManager instance that getInstance returns.
 */
package org.rennenix.mixun.api;

class ContactManagerHolder {
	public static final ContactManager INSTANCE = new ContactManager();
}
