/*
 * Declares an empty package-private class with no members.
 */
package org.rennenix.mixun.crypto;

class Marker {
}
