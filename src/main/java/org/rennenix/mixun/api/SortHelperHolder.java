/*
 * Holds one shared RoomManager instance, created when this class is first initialized.
 */
package org.rennenix.mixun.api;

class SortHelperHolder {
	public static final RoomManager INSTANCE = new RoomManager();
}
