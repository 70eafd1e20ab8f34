/*
 * Declares only two of Vault's Economy methods.
 */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** Stand-in of Vault's economy service. */
public interface Economy {
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
