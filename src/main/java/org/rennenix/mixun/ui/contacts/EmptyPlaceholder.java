/*
 * Declares an empty class with no fields or methods.
 */
package org.rennenix.mixun.ui.contacts;

class EmptyPlaceholder {

}
