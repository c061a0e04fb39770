/*
 * Declares a package-private class with no fields or methods.
 */
package org.rennenix.mixun.database;

class EmptyHolder {

}
