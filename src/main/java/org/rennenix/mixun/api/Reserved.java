/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.rennenix.mixun.api;

class Reserved {
}
