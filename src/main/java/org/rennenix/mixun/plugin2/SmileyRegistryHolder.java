/*
 * Holds the single EmojiManager, created when this holder class loads.
 */
package org.rennenix.mixun.plugin2;

class SmileyRegistryHolder {
    public static EmojiManager INSTANCE = new EmojiManager();
}
