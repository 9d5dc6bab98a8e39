// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.scheduler;

/** A timer: runs at nextRun, then every period ticks, until cancelled. */
public class BukkitTask {
    final Runnable task;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable task, long nextRun, long period) { this.task = task; this.nextRun = nextRun; this.period = period; }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
