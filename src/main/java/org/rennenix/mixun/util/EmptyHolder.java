/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.rennenix.mixun.util;

class EmptyHolder {
}
