/*
 * Decides whether a player's server connection may go ahead, on each server pre-connect event, by
 * asking the GateCheck API client about both the username and the remote IP. Connections go
 * through untouched when no API key is configured or when the name or IP is on the bypass lists
 * from ConfigManager. Otherwise the event is held until both lookups finish, and a block from
 * either one denies the connection and kicks the player.
 */
package org.lorralia.gatecheckmc.gatecheck.listener;

import com.velocitypowered.api.event.EventTask;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;

import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.lorralia.gatecheckmc.gatecheck.GateCheckMC;
import org.lorralia.gatecheckmc.gatecheck.api.GateCheckAPIClient;
import org.lorralia.gatecheckmc.gatecheck.api.GateCheckResult;
import org.lorralia.gatecheckmc.gatecheck.config.ConfigManager;
import org.lorralia.gatecheckmc.gatecheck.util.Messages;

public final class PlayerPreLoginListener {
    private final GateCheckMC plugin;
    private final ConfigManager configManager;
    private final ComponentLogger logger;

    public PlayerPreLoginListener(final GateCheckMC plugin, final ConfigManager configManager, final ComponentLogger logger) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.logger = logger;
    }

    /**
     * Returning null gives Velocity no task to wait on, so the event goes ahead with its current
     * result; only the API path returns an EventTask.
     */
    @Subscribe
    public EventTask onServerPreConnect(final ServerPreConnectEvent event) {
        final String username = event.getPlayer().getUsername();
        final String ipAddress = event.getPlayer().getRemoteAddress().getAddress().getHostAddress();

        // Check if plugin is configured
        if (!configManager.isConfigured()) {
            return null; // Allow login if no API key is set
        }

        // Check bypass lists
        if (configManager.isPlayerBypassed(username)) {
            logger.info("Player " + username + " bypassed verification (in player bypass list)");
            return null;
        }

        if (configManager.isIpBypassed(ipAddress)) {
            logger.info("Player " + username + " bypassed verification (IP " + ipAddress + " in bypass list)");
            return null;
        }

        // Perform async API checks
        final GateCheckAPIClient apiClient = plugin.getApiClient();
        final CompletableFuture<GateCheckResult> playerCheckFuture = apiClient.checkPlayer(username);
        // Both lookups are requested before anything waits, and thenCombine runs the lambda only
        // once both futures have completed normally.
        final CompletableFuture<GateCheckResult> ipCheckFuture = apiClient.checkIp(ipAddress);

        // Combine results and decide on event async; the event waits for the decision
        return EventTask.resumeWhenComplete(playerCheckFuture.thenCombine(ipCheckFuture, (playerResult, ipResult) -> {
            // A block outranks an error: a blocked player together with an IP lookup error still
            // denies the connection.
            if (playerResult.isBlocked() || ipResult.isBlocked()) {
                // Player or IP is banned
                logger.warn(
                        "Player " + username + " blocked: " +
                                "Player check=" + playerResult.getStatus() + ", " +
                                "IP check=" + ipResult.getStatus()
                );
                // The denied result stops the server switch, and the disconnect also drops the
                // player from the proxy with the kick message.
                event.setResult(ServerPreConnectEvent.ServerResult.denied());
                event.getPlayer().disconnect(Messages.VERIFICATION_FAILED_KICK);
                return false;
            } else if (playerResult.isError() || ipResult.isError()) {
                // If a lookup returns an error result and neither lookup is blocked, the event
                // result is left unchanged, so the connection goes ahead.
                logger.warn("GateCheckMC verification error for " + username + " - allowing login as fallback");
                return true;
            } else {
                logger.info("Player " + username + " passed GateCheckMC verification");
                return true;
            }
        }));
    }
}
