package org.lorralia.gatecheckmc.gatecheck.api;

/**
 * Result class for API responses
 */
public final class GateCheckResult {
    
    /**
     * Immutable. The message is human-readable text chosen by the client.
     */
    private final GateCheckStatus status;
    private final String message;
    
    public GateCheckResult(GateCheckStatus status, String message) {
        this.status = status;
        this.message = message;
    }
    
    public GateCheckStatus getStatus() {
        return status;
    }
    
    public String getMessage() {
        return message;
    }
    
    /**
     * Check if the result indicates the player/IP should be blocked
     */
    public boolean isBlocked() {
        // With a non-null status, exactly one of isBlocked, isAllowed and isError is true.
        return status == GateCheckStatus.BLOCKED;
    }
    
    /**
     * Check if the result indicates the player/IP is allowed
     */
    public boolean isAllowed() {
        return status == GateCheckStatus.ALLOWED;
    }
    
    /**
     * Check if there was an error (network, API, etc.)
     */
    public boolean isError() {
        return status == GateCheckStatus.ERROR;
    }
}
