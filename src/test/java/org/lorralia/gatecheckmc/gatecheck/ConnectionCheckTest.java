package org.lorralia.gatecheckmc.gatecheck;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.VerificationService;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The check made when a player connects, against the stand-in verification service. The plugin
 * starts with no key, and the key is set with the command, as a new owner would.
 */
class ConnectionCheckTest {

    @TempDir
    Path plugins;

    private HttpServer service;
    private BootedPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, and getAddress reports which one it chose.
        service = VerificationService.start(0, "demo-key", Set.of("Griefer", "203.0.113.9", "Notch", "1.1.1.1"));
        // The property is set before the plugin boots, so it is already in place whenever the
        // plugin reads it.
        System.setProperty("gatecheckmc.api-url", "http://127.0.0.1:" + service.getAddress().getPort() + "/api/v1");
        plugin = new BootedPlugin(plugins);
    }

    @AfterEach
    void stop() {
        // Closing restores System.err first. Clearing the property keeps this service's URL from
        // reaching later tests in the same JVM.
        plugin.close();
        service.stop(0);
        System.clearProperty("gatecheckmc.api-url");
    }

    @Test
    void blockedNameAndIpAreDisconnectedWithTheKeySetAfterStart() throws Exception {
        plugin.run("gatecheckmc key demo-key");
        // Griefer is blocked by name, Alex by IP, and Steve by neither, so each verdict is logged
        // per check.
        plugin.run("join Griefer 198.51.100.8");
        plugin.run("join Alex 203.0.113.9");
        plugin.run("join Steve 198.51.100.7");
        // await polls up to 150 times at 100 ms, about 15 seconds, before failing with both
        // buffers dumped.
        plugin.await("Griefer disconnected: GateCheckMC Protection");
        plugin.await("Alex disconnected: GateCheckMC Protection");
        plugin.await("Player Steve passed GateCheckMC verification");
        assertTrue(plugin.log().contains("Player Griefer blocked: Player check=BLOCKED, IP check=ALLOWED"));
        assertTrue(plugin.log().contains("Player Alex blocked: Player check=ALLOWED, IP check=BLOCKED"));
        assertTrue(plugin.proxy.getPlayer("Steve").isPresent());
        assertFalse(plugin.console().contains("Griefer connected to a server"));
        assertFalse(plugin.console().contains("Alex connected to a server"));
        assertTrue(plugin.console().contains("Steve connected to a server"));
    }

    @Test
    void bypassedNameAndIpAreNotChecked() throws Exception {
        plugin.run("gatecheckmc key demo-key");
        plugin.run("join Notch 198.51.100.7");
        plugin.run("join Sam 1.1.1.1");
        plugin.run("join Steve 198.51.100.7");
        plugin.await("Player Steve passed GateCheckMC verification");
        assertTrue(plugin.log().contains("Player Notch bypassed verification (in player bypass list)"));
        assertTrue(plugin.log().contains("Player Sam bypassed verification (IP 1.1.1.1 in bypass list)"));
        assertTrue(plugin.proxy.getPlayer("Notch").isPresent());
        assertTrue(plugin.proxy.getPlayer("Sam").isPresent());
    }

    @Test
    void nothingIsCheckedWithoutKey() throws Exception {
        // Without a key, Griefer gets in unchecked and nothing about him is logged. Setting the
        // key afterwards shows later joins do get checked.
        plugin.run("join Griefer 198.51.100.8");
        plugin.run("gatecheckmc key demo-key");
        plugin.run("join Steve 198.51.100.7");
        plugin.await("Player Steve passed GateCheckMC verification");
        assertTrue(plugin.proxy.getPlayer("Griefer").isPresent());
        assertFalse(plugin.log().contains("Griefer"));
    }

    @Test
    void refusedKeyAndUnreachableServiceLetThePlayerIn() throws Exception {
        // The service answers 401 "Unauthorized" to a wrong key, and the plugin treats that as an
        // error and lets the player in.
        plugin.run("gatecheckmc key wrong");
        plugin.run("join Griefer 198.51.100.9");
        plugin.await("GateCheckMC verification error for Griefer - allowing login as fallback");
        assertTrue(plugin.log().contains("Unexpected API response: Unauthorized"));

        // With the service stopped, the request itself fails, which is the second path that still
        // admits the player.
        service.stop(0);
        plugin.run("join Alex 203.0.113.9");
        plugin.await("GateCheckMC verification error for Alex - allowing login as fallback");
        assertTrue(plugin.log().contains("GateCheckMC API request failed"));
        assertTrue(plugin.proxy.getPlayer("Griefer").isPresent());
        assertTrue(plugin.proxy.getPlayer("Alex").isPresent());
    }
}
