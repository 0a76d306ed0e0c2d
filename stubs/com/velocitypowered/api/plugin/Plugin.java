/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.plugin;

/**
 * Describes a plugin; the stand-in proxy reads the same values from velocity-plugin.json.
 */
public @interface Plugin {
    String id();

    String name();

    String description();

    String version();

    String[] authors();
}
