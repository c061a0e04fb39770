/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.rennenix.mixun.ui.key;

class KeyPlaceholder {
}
