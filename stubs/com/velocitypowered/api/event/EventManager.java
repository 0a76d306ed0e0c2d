/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.event;

public interface EventManager {

    /**
     * Registers a listener whose {@link Subscribe} methods receive the events the proxy fires.
     */
    void register(Object plugin, Object listener);
}
