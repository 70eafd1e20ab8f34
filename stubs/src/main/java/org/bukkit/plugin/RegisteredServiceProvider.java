package org.bukkit.plugin;

/** Stand-in of the Bukkit API's registered service. */
public interface RegisteredServiceProvider<T> {
    T getProvider();
}
