/*
 * Declares a public class with no fields, constructors or methods.
 */
package org.rennenix.mixun.util;

public class EmptyPublicStub {
}
