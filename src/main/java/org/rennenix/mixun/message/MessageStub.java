/*
 * Public class with no members; it holds no state or behaviour.
 */
package org.rennenix.mixun.message;

public class MessageStub {
}
