/*
 * Declares an empty abstract base type with no members of its own.
 */
package org.rennenix.mixun.config;

public abstract class ConfigBase {
}
