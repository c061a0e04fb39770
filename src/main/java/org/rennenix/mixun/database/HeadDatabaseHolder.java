/*
 * Builds the single HeadDatabase from the app context when this class first loads.
 */
package org.rennenix.mixun.database;

import org.rennenix.mixun.api.AppState;

class HeadDatabaseHolder {
	 public static final HeadDatabase instance = new HeadDatabase(AppState.getInstance().getContext());
}
