// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, currentTick + delay, period);
        tasks.add(timer);
        return timer;
    }

    public List<BukkitTask> getPendingTasks() {
        tasks.removeIf(BukkitTask::isCancelled);
        return List.copyOf(tasks);
    }

    /** One server tick: each timer that is due runs, and next runs a period later. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : getPendingTasks()) {
            if (t.isCancelled() || t.nextRun > currentTick) continue;
            t.nextRun = currentTick + t.period;
            t.task.run();
        }
    }
}
