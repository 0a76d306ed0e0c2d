package org.lorralia.gatecheckmc.gatecheck.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

public final class ConfigManager {
    private static final String CONFIG_FILE_NAME = "config.yml";

    private final Path configPath;

    private final ComponentLogger logger;

    private final Map<String, String> config = new HashMap<>();
    private final Set<String> playersBypass = new HashSet<>();
    private final Set<String> ipsBypass = new HashSet<>();

    public ConfigManager(final Path pluginDirectory, final ComponentLogger logger) {
        this.logger = logger;
        this.configPath = pluginDirectory.resolve(CONFIG_FILE_NAME);
        createDefaultConfigIfMissing();
        loadConfig();
    }

    /**
     * Creates the default config file if it doesn't exist.
     */
    private void createDefaultConfigIfMissing() {
        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath.getParent());
                final String defaultConfig = """
                        # Please put your GateCheckMC key here!!!
                        # Create one on https://gatecheckmc.example/
                        gatecheck-key=
                        
                        # Any players or ips supposed to bypass GateCheckMC??
                        # Those are exemples you can replace!!!
                        
                        players-bypass=ExamplePlayer, Sample_, Notch
                        ip-bypass=1.1.1.1, 8.8.8.8

                        # For more info, check out https://gatecheckmc.example/
                        """;
                Files.write(configPath, defaultConfig.getBytes(StandardCharsets.UTF_8));
                logger.info("Created default config.yml file");
            }
        } catch (IOException e) {
            logger.error("Failed to create config.yml", e);
        }
    }

    /**
     * Loads the configuration from file.
     */
    public void loadConfig() {
        try {
            config.clear();
            playersBypass.clear();
            ipsBypass.clear();
            final String content = Files.readString(configPath, StandardCharsets.UTF_8);

            for (final String line : content.split("\n")) {
                final String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }

                if (trimmed.startsWith("gatecheck-key=")) {
                    final String value = trimmed.substring("gatecheck-key=".length()).trim();
                    config.put("gatecheck-key", value);
                } else if (trimmed.startsWith("players-bypass=")) {
                    final String value = trimmed.substring("players-bypass=".length());
                    for (final String player : value.split(",")) {
                        playersBypass.add(player.trim());
                    }
                } else if (trimmed.startsWith("ip-bypass=")) {
                    final String value = trimmed.substring("ip-bypass=".length());
                    for (final String ip : value.split(",")) {
                        ipsBypass.add(ip.trim());
                    }
                }
            }
            logger.info("Configuration loaded successfully");
        } catch (IOException e) {
            logger.error("Failed to load config.yml", e);
        }
    }

    /**
     * Gets the GateCheck API token.
     *
     * @return The API key, or empty string if not set
     */
    public String getApiKey() {
        return config.getOrDefault("gatecheck-key", "").trim();
    }

    /**
     * Sets the GateCheck API token.
     *
     * @param key The API key to set
     */
    public void setApiKey(final String key) {
        config.put("gatecheck-key", key);
        saveConfig();
    }

    /**
     * Checks if a player is in the bypass list.
     *
     * @param playerName The player's username
     * @return true if the player should bypass verification
     */
    public boolean isPlayerBypassed(final String playerName) {
        return playersBypass.contains(playerName);
    }

    /**
     * Checks if an IP is in the bypass list.
     *
     * @param ipAddress The IP address
     * @return true if the IP should bypass verification
     */
    public boolean isIpBypassed(final String ipAddress) {
        return ipsBypass.contains(ipAddress);
    }

    /**
     * Gets the list of bypassed players.
     *
     * @return Set of bypassed player usernames
     */
    public Set<String> getBypassedPlayers() {
        return new HashSet<>(playersBypass);
    }

    /**
     * Gets the list of bypassed IPs.
     *
     * @return Set of bypassed IP addresses
     */
    public Set<String> getBypassedIps() {
        return new HashSet<>(ipsBypass);
    }

    /**
     * Checks if the plugin is properly configured.
     *
     * @return true if an API key is set
     */
    public boolean isConfigured() {
        return !getApiKey().isEmpty();
    }

    /**
     * Saves the current configuration to file.
     */
    private void saveConfig() {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("# Please put your GateCheckMC key here!!!\n");
            sb.append("# Create one on https://gatecheckmc.example/\n");
            sb.append("gatecheck-key=").append(getApiKey()).append("\n");
            sb.append("\n");
            sb.append("# Any players or ips supposed to bypass GateCheckMC??\n");
            sb.append("# Those are exemples you can replace!!!\n");
            sb.append("\n");
            sb.append("players-bypass=").append(String.join(", ", playersBypass)).append("\n");
            sb.append("ip-bypass=").append(String.join(", ", ipsBypass)).append("\n");
            sb.append("\n");
            sb.append("# For more info, check out https://gatecheckmc.example/\n");

            Files.writeString(configPath, sb.toString(), StandardCharsets.UTF_8);
            logger.info("Configuration saved successfully");
        } catch (IOException e) {
            logger.error("Failed to save config.yml", e);
        }
    }
}
