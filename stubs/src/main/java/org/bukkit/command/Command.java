package org.bukkit.command;

/** Stand-in of the Bukkit API's command, as plugin.yml declares it. */
public interface Command {
    String getLabel();
}
