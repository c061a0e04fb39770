/*
 * Holds the AppState instance, created when this holder first initializes.
 */
package org.rennenix.mixun.api;

class AppStateHolder {
    public static final AppState instance = new AppState();
}
