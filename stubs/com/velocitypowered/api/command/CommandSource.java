/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

/**
 * Whoever runs a command: the console or a player.
 */
public interface CommandSource extends Audience {
}
