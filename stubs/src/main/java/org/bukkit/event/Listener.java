package org.bukkit.event;

/** Stand-in of the Bukkit API's event listener. */
public interface Listener {
}
