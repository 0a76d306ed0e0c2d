/*
 * Holds the fixed kick and error texts as Adventure Components, each parsed once from MiniMessage
 * markup when the class is initialized. Callers share these same Component instances.
 */
package org.lorralia.gatecheckmc.gatecheck.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class Messages {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    /**
     * Each line of the text block becomes a line in the kick screen, and the blank lines become
     * empty rows; the closing quotes sit on the last line, so there is no trailing newline.
     */
    public static final Component VERIFICATION_FAILED_KICK = MINI_MESSAGE.deserialize(
            """
            <aqua><bold>GateCheckMC</bold></aqua> <red><bold>Protection</bold></red>
            
            <aqua>This server is protected by</aqua> <red>GateCheckMC</red> <aqua>!</aqua>
            <aqua>You have</aqua> <red>failed</red> <aqua>verification and cannot join this server.</aqua>
            
            <aqua>Possible causes : VPN, Suspicious IP, Known hacked username.</aqua>
            <red>Protected by gatecheckmc.example</red>"""
    );

    /**
     * The explicit "\n" splits the title and the explanation onto separate lines, and each line
     * has its own red tags.
     */
    public static final Component INVALID_TOKEN_MESSAGE = MINI_MESSAGE.deserialize(
            "<red><bold>GateCheckMC Error</bold></red>\n" +
                    "<red>Invalid or missing API token. Please configure your server.</red>"
    );

    public static final Component API_ERROR_MESSAGE = MINI_MESSAGE.deserialize(
            "<red><bold>GateCheckMC Error</bold></red>\n" +
                    "<red>Failed to verify your account. Please try again later.</red>"
    );

    private Messages() {}
}
