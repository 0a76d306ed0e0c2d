package org.lorralia.gatecheckmc.gatecheck;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandJobsTest {

    /**
     * JUnit gives each test method a new, empty folder, so every test starts with no config and
     * the plugin writes its defaults.
     */
    @TempDir
    Path plugins;

    @Test
    void startWritesDefaultsRegistersCommandAndWarnsWithoutKey() throws Exception {
        try (BootedPlugin plugin = new BootedPlugin(plugins)) {
            final String config = Files.readString(plugin.config);
            // The key line ends right after '=', so the default key is empty.
            assertTrue(config.contains("gatecheck-key=\n"));
            assertTrue(config.contains("players-bypass=ExamplePlayer, Sample_, Notch"));
            assertTrue(config.contains("ip-bypass=1.1.1.1, 8.8.8.8"));
            // This warning appears because the default key is empty.
            assertTrue(plugin.log().contains("WARNING : You NEED to create an account"));
            assertTrue(plugin.run("gatecheckmc help").contains("=== GateCheckMC Commands ==="));
        }
        // The second boot uses the same folder, so it reads this file instead of writing defaults.
        Files.writeString(plugins.resolve("gatecheckmc/config.yml"), "gatecheck-key=abc\n");
        try (BootedPlugin plugin = new BootedPlugin(plugins)) {
            assertTrue(plugin.log().contains("GateCheckMC API key configured"));
            // The new BootedPlugin has its own log buffer, so the first boot's warning cannot leak
            // into this check.
            assertFalse(plugin.log().contains("WARNING : You NEED"));
        }
    }

    @Test
    void keyIsSavedWithTheBypassLists() throws Exception {
        try (BootedPlugin plugin = new BootedPlugin(plugins)) {
            assertTrue(plugin.run("gatecheckmc key abc").contains("GateCheckMC API key updated and applied!"));
            final String config = Files.readString(plugin.config);
            assertTrue(config.contains("gatecheck-key=abc\n"));
            // (?s) lets '.' match line breaks, so the pattern spans lines and checks both lists
            // survive the save, players line before ip line.
            assertTrue(config.matches("(?s).*players-bypass=.*Notch.*ip-bypass=.*8\\.8\\.8\\.8.*"));
            // A key subcommand without a token changes nothing and prints usage.
            assertTrue(plugin.run("gatecheckmc key").contains("Usage: /gatecheckmc key <your-api-token>"));
        }
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        try (BootedPlugin plugin = new BootedPlugin(plugins)) {
            // The file is edited behind the plugin's back and only picked up by reload: Alex
            // passes by name even though his IP is not listed, and Bob passes by IP alone.
            Files.writeString(plugin.config, "gatecheck-key=xyz\nplayers-bypass=Alex\nip-bypass=9.9.9.9\n");
            assertTrue(plugin.run("gatecheckmc reload").contains("GateCheckMC configuration reloaded!"));
            plugin.run("join Alex 198.51.100.7");
            plugin.run("join Bob 9.9.9.9");
            assertTrue(plugin.log().contains("Player Alex bypassed verification (in player bypass list)"));
            assertTrue(plugin.log().contains("Player Bob bypassed verification (IP 9.9.9.9 in bypass list)"));

            // Reloading with an empty key succeeds but answers with a different message than a
            // reload with a key.
            Files.writeString(plugin.config, "gatecheck-key=\n");
            assertTrue(plugin.run("gatecheckmc reload").contains("Configuration reloaded, but API key is not set!"));
        }
    }

    @Test
    void kickDisconnectsAnOnlinePlayer() throws Exception {
        try (BootedPlugin plugin = new BootedPlugin(plugins)) {
            plugin.run("join Steve 198.51.100.7");
            final String answer = plugin.run("gatecheckmc kick Steve");
            assertTrue(answer.contains("Steve disconnected: GateCheckMC Protection"));
            assertTrue(answer.contains("You have failed verification and cannot join this server."));
            assertTrue(answer.contains("Kicked Steve for verification failure"));
            assertTrue(plugin.proxy.getPlayer("Steve").isEmpty());
            assertTrue(plugin.run("gatecheckmc kick Nobody").contains("Player not found: Nobody"));
        }
    }

    @Test
    void playersGetHelpAndNoticeButNotConsoleCommands() throws Exception {
        try (BootedPlugin plugin = new BootedPlugin(plugins)) {
            plugin.run("join Steve 198.51.100.7");
            assertTrue(plugin.run("as Steve gatecheckmc").contains("[Steve] === GateCheckMC - This server is protected by GateCheckMC ! ==="));
            assertTrue(plugin.run("as Steve gatecheckmc help").contains("[Steve] /gatecheckmc kick <player> - Kick a player"));
            assertTrue(plugin.run("as Steve gatecheckmc key x").contains("[Steve] ❌ This command can only be executed from the console!"));
            // The refused key command must leave the config untouched.
            assertFalse(Files.readString(plugin.config).contains("gatecheck-key=x"));
            // With no arguments the console gets the command list, while a player gets the
            // protection notice.
            assertTrue(plugin.run("gatecheckmc").contains("=== GateCheckMC Commands ==="));
            assertTrue(plugin.run("gatecheckmc bogus").contains("Unknown subcommand. Use /gatecheckmc help"));
        }
    }
}
