// Stand-in for the Bukkit API's BukkitScheduler: tasks run on the main thread, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final class Task implements BukkitTask {
        final Runnable body;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable body, long delay, long period) {
            this.body = body;
            this.period = period;
            this.due = now + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /**
     * The plugin argument is ignored, whereas Bukkit rejects a disabled plugin.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(new Task(task, delay, 0)); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(new Task(task, delay, Math.max(1, period)));
    }

    private Task add(Task task) {
        tasks.add(task);
        return task;
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        // Time only moves when a caller invokes tick, not on a server clock.
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > now) continue;
            task.body.run();
            if (task.period > 0) task.due = now + task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
