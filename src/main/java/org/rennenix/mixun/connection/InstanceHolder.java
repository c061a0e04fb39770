/*
 * Holds the single ConnectionManager, built when this class is first loaded.
 */
package org.rennenix.mixun.connection;

/**
 * 单例持有者
 */
class InstanceHolder {

	static final ConnectionManager instance = new ConnectionManager();
	
}
