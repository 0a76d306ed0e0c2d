package org.lorralia.gatecheckmc.gatecheck;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInProxy;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * GateCheckMC booted in the stand-in proxy as stubs/start does, with what the console is told and
 * what the plugin logs (SLF4J's simple logger writes to System.err) kept for the test.
 */
final class BootedPlugin implements AutoCloseable {

    final StandInProxy proxy;
    final Path config;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final PrintStream originalErr = System.err;

    BootedPlugin(final Path pluginsDirectory) throws Exception {
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        this.config = pluginsDirectory.resolve("gatecheckmc").resolve("config.yml");
        this.proxy = new StandInProxy(pluginsDirectory, new PrintStream(console, true, StandardCharsets.UTF_8));
        proxy.start();
    }

    /** Runs one console line and returns what it printed. */
    String run(final String line) throws Exception {
        final int start = console().length();
        proxy.handle(line);
        return console().substring(start);
    }

    String console() {
        return console.toString(StandardCharsets.UTF_8);
    }

    String log() {
        return log.toString(StandardCharsets.UTF_8);
    }

    /** Waits for the console or the log to show the text, as the connection check answers later. */
    void await(final String text) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            if (console().contains(text) || log().contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Never shown: " + text + "\nconsole:\n" + console() + "\nlog:\n" + log());
    }

    @Override
    public void close() {
        System.setErr(originalErr);
    }
}
