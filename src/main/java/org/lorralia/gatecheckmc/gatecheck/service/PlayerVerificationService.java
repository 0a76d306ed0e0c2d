/*
 * Static helpers that disconnect a player with one of the fixed kick messages from Messages, one
 * helper per failure kind.
 */
package org.lorralia.gatecheckmc.gatecheck.service;

import com.velocitypowered.api.proxy.Player;

import org.lorralia.gatecheckmc.gatecheck.util.Messages;

public final class PlayerVerificationService {
    /**
     * A private constructor stops instances, so the methods are only reached statically.
     */
    private PlayerVerificationService() {}

    public static void kickPlayerVerificationFailed(final Player player) {
        player.disconnect(Messages.VERIFICATION_FAILED_KICK);
    }

    public static void kickPlayerInvalidToken(final Player player) {
        player.disconnect(Messages.INVALID_TOKEN_MESSAGE);
    }

    public static void kickPlayerApiError(final Player player) {
        player.disconnect(Messages.API_ERROR_MESSAGE);
    }
}
