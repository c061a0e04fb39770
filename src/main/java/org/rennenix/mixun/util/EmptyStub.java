/*
 * Declares a package-private class with no members, visible only inside this package.
 */
package org.rennenix.mixun.util;

class EmptyStub {
}
