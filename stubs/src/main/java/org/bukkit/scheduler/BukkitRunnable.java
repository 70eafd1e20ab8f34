package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of the Bukkit API's task, run by the stand-in server's ticks. */
public abstract class BukkitRunnable implements Runnable {
    /**
     * Scheduling twice replaces the timer here; Bukkit throws IllegalStateException.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(this, delay, period);
    }
}
