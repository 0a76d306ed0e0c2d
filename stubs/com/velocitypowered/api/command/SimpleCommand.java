/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.command;

public interface SimpleCommand {

    /**
     * Runs the command
     */
    void execute(Invocation invocation);

    /**
     * Whether the source may run the command
     */
    default boolean hasPermission(final Invocation invocation) {
        return true;
    }

    /**
     * Who runs the command, and the arguments after its name.
     */
    record Invocation(CommandSource source, String[] arguments) {
    }
}
