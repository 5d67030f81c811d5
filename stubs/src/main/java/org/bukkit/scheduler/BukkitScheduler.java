/* Stand-in for Bukkit's scheduler: tasks wait until the server runs them on its own thread. */
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {

    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        queue.add(task);
    }

    public void runQueued() {
        for (Runnable task; (task = queue.poll()) != null; ) {
            task.run();
        }
    }
}
