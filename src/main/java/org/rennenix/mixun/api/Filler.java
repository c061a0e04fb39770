/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.rennenix.mixun.api;

class Filler {
}
