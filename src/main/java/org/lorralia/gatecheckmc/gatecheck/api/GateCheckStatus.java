package org.lorralia.gatecheckmc.gatecheck.api;

/**
 * Status enum for GateCheck API responses
 */
public enum GateCheckStatus {
    ALLOWED,    // Player/IP is allowed to join
    BLOCKED,    // Player/IP is blocked
    /**
     * A failed check is neither allowed nor blocked; callers choose how to treat it.
     */
    ERROR       // Network/API error occurred
}
