/*
 * Stand-in for the Velocity proxy API, which no registry here serves: only what GateCheckMC calls.
 */
package com.velocitypowered.api.scheduler;

import java.util.concurrent.TimeUnit;

public interface Scheduler {

    /**
     * Starts building a task for the plugin
     */
    TaskBuilder buildTask(Object plugin, Runnable task);

    interface TaskBuilder {

        /**
         * Runs the task after this delay
         */
        TaskBuilder delay(long time, TimeUnit unit);

        /**
         * Schedules the task
         */
        void schedule();
    }
}
