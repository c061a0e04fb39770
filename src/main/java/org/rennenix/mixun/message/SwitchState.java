/*
 * Immutable holder of one enabled flag, set once and read through getEnabled.
 */
package org.rennenix.mixun.message;

public class SwitchState {

	private boolean enabled;

	public SwitchState(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}

}
