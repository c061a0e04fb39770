/*
 * Declares an empty package-private class with no members or behaviour.
 */
package org.rennenix.mixun.ui.contacts;

class Placeholder {
}
