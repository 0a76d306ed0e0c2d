/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.event.proxy;

/**
 * Fired once the proxy has loaded the plugin.
 */
public final class ProxyInitializeEvent {
}
