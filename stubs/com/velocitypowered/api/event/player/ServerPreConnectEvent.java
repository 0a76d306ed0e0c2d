/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

/**
 * Fired when a player connects.
 */
public final class ServerPreConnectEvent {

    private final Player player;

    public ServerPreConnectEvent(final Player player) {
        this.player = player;
    }

    /**
     * Get the connecting player
     */
    public Player getPlayer() {
        return player;
    }
}
