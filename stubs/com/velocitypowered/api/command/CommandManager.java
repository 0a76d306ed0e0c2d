/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.command;

public interface CommandManager {

    /**
     * Registers a command under its name
     */
    void register(String alias, SimpleCommand command);
}
