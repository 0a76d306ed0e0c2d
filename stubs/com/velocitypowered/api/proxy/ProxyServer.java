/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Optional;

public interface ProxyServer {

    /**
     * Get the command manager
     */
    CommandManager getCommandManager();

    /**
     * Get the event manager
     */
    EventManager getEventManager();

    /**
     * Get the scheduler
     */
    Scheduler getScheduler();

    /**
     * Find an online player by name, ignoring case
     */
    Optional<Player> getPlayer(String username);
}
