/*
 * Package-private class with no fields or methods.
 */
package org.rennenix.mixun.crash;

class CrashMarker {
}
