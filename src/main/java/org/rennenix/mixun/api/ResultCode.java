package org.rennenix.mixun.api;

/**
 * The result code enumeration for those API calls.
 */
public enum ResultCode {
    /**
     * Executed successfully.
     */
    SUCCESS,

    /**
     * Executed already.
     */
    ALREADLY,

    /**
     * an other operation needed
     */
    NEED,

    /**
     * Executed but failed with errors.
     */
    FAILED,

    /**
     * 同意
     */
    ACCEPT,

    /**
     * 拒绝
     */
    DENY
}
