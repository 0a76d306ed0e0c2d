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
    private ServerResult result = new ServerResult(true);

    public ServerPreConnectEvent(final Player player) {
        this.player = player;
    }

    /**
     * Get the connecting player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Get whether the player may go on to a server
     */
    public ServerResult getResult() {
        return result;
    }

    /**
     * Set whether the player may go on to a server
     */
    public void setResult(final ServerResult result) {
        this.result = result;
    }

    /**
     * Whether the player may go on to a server.
     */
    public static final class ServerResult {

        private final boolean allowed;

        private ServerResult(final boolean allowed) {
            this.allowed = allowed;
        }

        /**
         * Keeps the player from any server
         */
        public static ServerResult denied() {
            return new ServerResult(false);
        }

        /**
         * Get whether the player may go on
         */
        public boolean isAllowed() {
            return allowed;
        }
    }
}
