package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** Stand-in of the Bukkit API's online player. */
public class Player extends CommandSender implements OfflinePlayer {
    public Player(String name) { super(name, false); }
}
