/*
 * An empty package-level class with no members or behavior.
 */
package org.rennenix.mixun.ui.room.question;

class Placeholder {
}
