/*
 * Declares an empty package-private class that holds no code.
 */
package org.rennenix.mixun.api;

class Stub {
}
