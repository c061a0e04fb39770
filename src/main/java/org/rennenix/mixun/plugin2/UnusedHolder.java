package org.rennenix.mixun.plugin2;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class UnusedHolder {
}
