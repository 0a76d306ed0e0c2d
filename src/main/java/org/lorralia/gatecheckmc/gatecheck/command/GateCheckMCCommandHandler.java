/*
 * Routes /gatecheckmc arguments to an action. With no arguments a player sees the protection
 * notice and any other source sees the help list, "help" works for every source, and every other
 * subcommand is refused to players before the switch picks key, reload or kick. Key and reload
 * change settings through the shared ConfigManager and then have the plugin rebuild its API
 * client, so later checks use the current key. Kick looks the name up on the proxy and hands the
 * player to the verification service.
 */
package org.lorralia.gatecheckmc.gatecheck.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.lorralia.gatecheckmc.gatecheck.GateCheckMC;
import org.lorralia.gatecheckmc.gatecheck.config.ConfigManager;
import org.lorralia.gatecheckmc.gatecheck.service.PlayerVerificationService;

/**
 * Command handler for GateCheckMC
 * Handles all command logic and access checks
 */
public final class GateCheckMCCommandHandler {
    
    private final GateCheckMC plugin;
    private final ConfigManager configManager;
    
    public GateCheckMCCommandHandler(GateCheckMC plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    /**
     * Handle command execution
     */
    public void handle(CommandSource source, String[] args) {
        // Any source that is not a Player, such as the console, is treated as console from here
        // on.
        final boolean isPlayer = source instanceof Player;
        
        if (args.length == 0) {
            if (isPlayer) {
                sendProtectionInfo(source);
            } else {
                sendHelpMessage(source);
            }
            return;
        }
        
        // Lowercased so that "Reload" and "RELOAD" reach the same case; args[0] exists because the
        // empty case has already returned.
        final String subcommand = args[0].toLowerCase();
        
        // Allow help for everyone
        if (subcommand.equals("help")) {
            sendHelpMessage(source);
            return;
        }
        
        // All other commands require console access
        if (isPlayer) {
            source.sendMessage(Component.text("❌ This command can only be executed from the console!", NamedTextColor.RED));
            return;
        }
        
        switch (subcommand) {
            case "key" -> handleKeyCommand(source, args);
            case "reload" -> handleReloadCommand(source);
            case "kick" -> handleKickCommand(source, args, isPlayer);
            default -> source.sendMessage(Component.text("Unknown subcommand. Use /gatecheckmc help", NamedTextColor.RED));
        }
    }
    
    private void handleKeyCommand(CommandSource source, String[] args) {
        if (args.length < 2) {
            source.sendMessage(Component.text("Usage: /gatecheckmc key <your-api-token>", NamedTextColor.RED));
            return;
        }
        
        // Only args[1] is used, so "key abc def" stores "abc" and ignores the rest.
        final String newKey = args[1];
        // The key must be stored before reloadApiClient runs, because that method builds the new
        // client from configManager.getApiKey(); reversed, the client would keep the old key.
        configManager.setApiKey(newKey);
        plugin.reloadApiClient(); // Reload the API client with the new key
        source.sendMessage(Component.text("✓ GateCheckMC API key updated and applied!", NamedTextColor.GREEN));
    }
    
    private void handleReloadCommand(CommandSource source) {
        // The file is loaded first so that both the rebuilt client and the isConfigured check
        // below see the freshly read values.
        configManager.loadConfig();
        plugin.reloadApiClient(); // Reload the API client with the updated config
        
        if (configManager.isConfigured()) {
            source.sendMessage(Component.text("✓ GateCheckMC configuration reloaded!", NamedTextColor.GREEN));
        } else {
            source.sendMessage(Component.text("⚠ Configuration reloaded, but API key is not set!", NamedTextColor.YELLOW));
            source.sendMessage(Component.text("Use /gatecheckmc key <your-token> to set it", NamedTextColor.YELLOW));
        }
    }
    
    private void handleKickCommand(CommandSource source, String[] args, boolean isPlayer) {
        if (args.length < 2) {
            source.sendMessage(Component.text("Usage: /gatecheckmc kick <player>", NamedTextColor.RED));
            return;
        }
        
        final String playerName = args[1];
        // The Optional from getPlayer becomes null when no connected player matches, which the
        // check below reports.
        final Player target = plugin.getProxyServer().getPlayer(playerName).orElse(null);
        
        if (target == null) {
            source.sendMessage(Component.text("Player not found: " + playerName, NamedTextColor.RED));
            return;
        }
        
        // The kick goes through the shared verification service, so it looks the same to the
        // player as a failed check.
        PlayerVerificationService.kickPlayerVerificationFailed(target);
        
        // Echoes the name as typed, not the target's own spelling.
        source.sendMessage(Component.text("Kicked " + playerName + " for verification failure", NamedTextColor.GREEN));
    }
    
    private void sendProtectionInfo(CommandSource source) {
        source.sendMessage(Component.text("=== GateCheckMC - This server is protected by GateCheckMC ! ===", NamedTextColor.AQUA));
        source.sendMessage(Component.text("Website : ", NamedTextColor.AQUA)
            .append(Component.text("https://verify.example/", NamedTextColor.RED)));
    }
    
    private void sendHelpMessage(CommandSource source) {
        source.sendMessage(Component.text("=== GateCheckMC Commands ===", NamedTextColor.AQUA));
        source.sendMessage(Component.text("/gatecheckmc key <token> - Set your API token", NamedTextColor.GRAY));
        source.sendMessage(Component.text("/gatecheckmc reload - Reload configuration", NamedTextColor.GRAY));
        source.sendMessage(Component.text("/gatecheckmc kick <player> - Kick a player", NamedTextColor.GRAY));
        source.sendMessage(Component.text("/gatecheckmc help - Show this message", NamedTextColor.GRAY));
    }
}
