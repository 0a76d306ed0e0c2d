package org.lorralia.gatecheckmc.gatecheck;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.lorralia.gatecheckmc.gatecheck.api.GateCheckAPIClient;
import org.lorralia.gatecheckmc.gatecheck.command.GateCheckMCCommand;
import org.lorralia.gatecheckmc.gatecheck.command.GateCheckMCCommandHandler;
import org.lorralia.gatecheckmc.gatecheck.config.ConfigManager;
import org.lorralia.gatecheckmc.gatecheck.listener.PlayerPreLoginListener;

/**
 * GateCheckMC - Main plugin class
 * Verification service for Velocity proxies that blocks suspicious players and IPs
 */
@Plugin(
    id = "gatecheckmc",
    name = "GateCheckMC",
    description = "Made by Example Studio's team for GateCheckMC service to block suspicious players and IPs",
    version = "1.0.0",
    authors = "Example Studio"
)
public final class GateCheckMC {

    /**
     * Filled by Velocity's injector before any event handler runs.
     */
    @Inject
    private ComponentLogger logger;
    
    @Inject
    private ProxyServer proxyServer;
    
    @Inject
    @DataDirectory
    private Path dataDirectory;

    /**
     * These three stay null until the proxy initialize event, so the getters return null before
     * then.
     */
    private ConfigManager configManager;
    private GateCheckMCCommandHandler commandHandler;
    private GateCheckAPIClient apiClient;

    /**
     * Get the proxy server instance
     */
    public ProxyServer getProxyServer() {
        return proxyServer;
    }

    /**
     * Get the config manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Get the API client
     */
    public GateCheckAPIClient getApiClient() {
        return apiClient;
    }

    /**
     * Reload the API client with new API key
     * Called when the API key is changed or the configuration is reloaded
     */
    public void reloadApiClient() {
        // Builds a fresh client from the key the config manager holds now, so the key must be
        // stored there first. getApiClient returns this new instance afterwards.
        this.apiClient = new GateCheckAPIClient(configManager.getApiKey(), logger);
        logger.info("API client reloaded with new key");
    }

    /**
     * Plugin initialization
     */
    @Subscribe
    void onProxyInitialization(ProxyInitializeEvent event) {
        logger.info("================================================");
        logger.info("GateCheckMC - Initializing...");
        logger.info("================================================");

        // Initialize configuration manager
        this.configManager = new ConfigManager(dataDirectory, logger);
        
        // Initialize command handler
        this.commandHandler = new GateCheckMCCommandHandler(this, configManager);
        
        // Initialize API client
        this.apiClient = new GateCheckAPIClient(configManager.getApiKey(), logger);
        
        // Register commands
        GateCheckMCCommand command = new GateCheckMCCommand(this, commandHandler);
        // Registered only after the handler and client exist, so the first command call finds them
        // set.
        proxyServer.getCommandManager().register("gatecheckmc", command);
        
        // Register event listeners
        PlayerPreLoginListener loginListener = new PlayerPreLoginListener(this, configManager, logger);
        // The listener asks this plugin for its current client on each connection, so the client
        // rebuilt by key and reload is the one it uses.
        proxyServer.getEventManager().register(this, loginListener);
        
        // Check if API key is configured
        if (!configManager.isConfigured()) {
            // Commands and listeners are registered either way, so a missing key only produces
            // warnings here.
            showSetupWarning();
        } else {
            logger.info("✓ GateCheckMC API key configured");
            logger.info("✓ Plugin is ready to protect your network!");
        }
        
        logger.info("================================================");
        logger.info("GateCheckMC initialized successfully!");
        logger.info("================================================");
    }
    
    /**
     * Show setup warning with delayed repetition
     */
    private void showSetupWarning() {
        // Logged once now and again at 5 and 15 seconds. Both repeats are scheduled up front and
        // run even if a key is set in between.
        final String warning = """
            
            ----------[GateCheckMC : Setup]----------
            WARNING : You NEED to create an account on : https://verify.example/
            
            Then, create a key on the dashboard, and set it here!!!
            In the config.yml file, or with /gatecheckmc key (your token)
            
            Then, reload the plugin with /gatecheckmc reload, or it won't work!!
            After adding your key and reloading the plugin, it should work
            ----------[GateCheckMC : Setup]----------
            """;
            
        // Show immediately
        logger.warn(warning);
        
        // Show after 5 seconds
        proxyServer.getScheduler()
            .buildTask(this, () -> logger.warn(warning))
            .delay(5, java.util.concurrent.TimeUnit.SECONDS)
            .schedule();
            
        // Show after 15 seconds (5 + 10)
        proxyServer.getScheduler()
            .buildTask(this, () -> logger.warn(warning))
            .delay(15, java.util.concurrent.TimeUnit.SECONDS)
            .schedule();
    }
}
