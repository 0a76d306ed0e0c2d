/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.event;

import java.util.concurrent.CompletableFuture;

/**
 * Returned by a Subscribe method to hold the event until its work is done.
 */
public final class EventTask {

    private final CompletableFuture<?> future;

    private EventTask(final CompletableFuture<?> future) {
        this.future = future;
    }

    /**
     * Holds the event until the future completes, however it completes
     */
    public static EventTask resumeWhenComplete(final CompletableFuture<?> future) {
        return new EventTask(future);
    }

    /**
     * Waits until the event may go on
     */
    public void await() {
        future.handle((result, failure) -> null).join();
    }
}
