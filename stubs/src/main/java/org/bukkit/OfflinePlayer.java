package org.bukkit;

/** Stand-in of the Bukkit API's player known by name, online or not. */
public interface OfflinePlayer {
    String getName();
}
