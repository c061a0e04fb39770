/*
 * Creates the Preferences instance when first touched; construction throws without a context.
 */
package org.rennenix.mixun.api;

class PreferencesHolder {
    public static final Preferences instance = new Preferences();
}
