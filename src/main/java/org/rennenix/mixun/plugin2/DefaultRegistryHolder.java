/*
 * Holds the single PluginManager, created when this holder class loads.
 */
package org.rennenix.mixun.plugin2;

class DefaultRegistryHolder {
    public static PluginManager INSTANCE = new PluginManager();
}
