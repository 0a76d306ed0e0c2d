/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

public interface Player extends CommandSource {

    /**
     * Get the player's name
     */
    String getUsername();

    /**
     * Get the address the player connects from
     */
    InetSocketAddress getRemoteAddress();

    /**
     * Disconnect the player with the given reason
     */
    void disconnect(Component reason);
}
