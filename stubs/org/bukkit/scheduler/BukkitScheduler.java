// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks on ticks of 50 ms real time, 20 a second. The server advances the ticks.
 */
public class BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable runnable, long dueTick) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
    }

    // Tasks of a plug-in that has been disabled since they were scheduled do not run.
    public void advance(long ticks) throws InterruptedException {
        for (long tick = 0; tick < ticks; tick++) {
            Thread.sleep(50);
            currentTick++;
            List<Task> due = new ArrayList<>();
            tasks.removeIf(task -> task.dueTick() <= currentTick && due.add(task));
            for (Task task : due) {
                if (task.plugin().isEnabled()) {
                    task.runnable().run();
                }
            }
        }
    }
}
