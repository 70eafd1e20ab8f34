package org.bukkit.command;

/** Stand-in of the Bukkit API's command sender: prints what it receives, with its name. */
public class CommandSender {
    private final String name;
    public boolean op;

    public CommandSender(String name, boolean op) { this.name = name; this.op = op; }

    public String getName() { return name; }

    /**
     * Ops only, whatever the permission; Bukkit also checks grants and defaults.
     */
    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
}
