package org.lorralia.gatecheckmc.gatecheck.command;

import com.velocitypowered.api.command.SimpleCommand;

import org.lorralia.gatecheckmc.gatecheck.GateCheckMC;

/**
 * Velocity command wrapper for GateCheckMC
 * Delegates to GateCheckMCCommandHandler for actual logic
 */
public final class GateCheckMCCommand implements SimpleCommand {

    private final GateCheckMC plugin;
    private final GateCheckMCCommandHandler handler;

    public GateCheckMCCommand(GateCheckMC plugin, GateCheckMCCommandHandler handler) {
        this.plugin = plugin;
        this.handler = handler;
    }
    
    @Override
    public void execute(Invocation invocation) {
        // Arguments exclude the command name, so args[0] is the subcommand.
        handler.handle(invocation.source(), invocation.arguments());
    }
    
    @Override
    public boolean hasPermission(Invocation invocation) {
        // Everyone can use the command; console-only subcommands are checked in the handler
        return true;
    }
}
