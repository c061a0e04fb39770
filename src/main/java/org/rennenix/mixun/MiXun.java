/*
 * Declares an empty final class in the root package.
 */
package org.rennenix.mixun;

public final class MiXun {
}
