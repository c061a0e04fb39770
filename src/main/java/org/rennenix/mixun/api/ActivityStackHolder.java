/*
 * Holds the one ActivityStack instance that ActivityStack.getInstance returns.
 */
package org.rennenix.mixun.api;

class ActivityStackHolder {
    public static ActivityStack instance = new ActivityStack();
}
