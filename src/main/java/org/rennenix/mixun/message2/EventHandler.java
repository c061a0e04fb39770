/*
 * Contract for JSON event handlers: a transform step, plus a handle step that returns a boolean.
 */
package org.rennenix.mixun.message2;

import org.json.JSONObject;

public interface EventHandler {

	JSONObject transform(JSONObject jsonObject);
	
	boolean handle(JSONObject jsonObject);
}
