package org.bukkit;

/** Stand-in of the Bukkit API's chat colours, printed as their section-sign codes. */
public enum ChatColor {
    RED('c'), GREEN('a'), GRAY('7'), GOLD('6'), YELLOW('e');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
