/*
 * Holds one enabled flag, fixed at construction, with no accessor.
 */
package org.rennenix.mixun.message;

public class SwitchOption {

	private boolean enabled;

	public SwitchOption(boolean enabled) {
		this.enabled = enabled;
	}

}
