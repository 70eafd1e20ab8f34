/*
 * Tracks per-player and global money multipliers in the plugin config and uses them to scale
 * balance increases reported by Essentials. Each multiplier and its remaining seconds sit under
 * "multis.<name>" or "global" keys. A repeating task counts those seconds down and clears entries
 * that run out. The "/multi" command shows or adds to the values, and each change is written back
 * with saveConfig. When a balance rises, the player and global multipliers are summed and the gain
 * is scaled before the new balance is set.
 */
package me.garvidex.multicreator;

import java.math.BigDecimal;

import net.ess3.api.events.UserBalanceUpdateEvent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

    /**
     * Vault economy found in onEnable; it stays null when no provider is registered, and giveMoney
     * and takeMoney call it without checking.
     */
    Economy econ = null;

    @Override
    public void onEnable() {
        // Registering this plugin as a listener is what makes onBalanceUpdate receive events.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Writes the bundled config.yml only when none exists yet, so stored multipliers survive
        // restarts.
        saveDefaultConfig();
        RegisteredServiceProvider<Economy> econProvider =
                Bukkit.getServicesManager().getRegistration(Economy.class);
        econ = econProvider != null ? econProvider.getProvider() : null;
        // Counts down player and global multiplier time once per second
        new BukkitRunnable() {
            @Override
            public void run() {

                for (Player player : Bukkit.getOnlinePlayers()) {

                    // A missing key reads as 0, so players without a running timer are skipped and
                    // nothing is saved for them.
                    int timeP = getConfig().getInt(("multis." + player.getName() + ".time"), 0);
                    if (timeP == 0) continue;
                    timeP--;
                    // On the last second both keys are removed, so later reads fall back to their
                    // default of 0.
                    if (timeP == 0) {
                        getConfig().set(("multis." + player.getName() + ".multi"), null);
                        getConfig().set(("multis." + player.getName() + ".time"), null);
                        player.sendMessage(ChatColor.RED + "Your multiplier has expired!");
                    } else {
                        getConfig().set(("multis." + player.getName() + ".time"), timeP);
                    }
                    saveConfig();
                }
                int multi = getConfig().getInt(("global.multi"));
                // The global countdown only runs while the multiplier is above 1; on expiry it
                // resets to 0, the neutral value of the sum, not to null.
                if (multi > 1) {
                    int time = getConfig().getInt(("global.time"), 0);
                    // The return only ends this tick's run; the player loop above has already
                    // finished.
                    if (time == 0) return;
                    time--;
                    if (time == 0) {
                        getConfig().set(("global.multi"), 0);
                        getConfig().set(("global.time"), 0);
                    } else {
                        getConfig().set(("global.time"), time);
                    }
                    saveConfig();
                }
            }
        }.runTaskTimer(this, 20, 20);
    }

    /**
     * Adds to the stored values instead of replacing them, so grants stack: an existing x2 with 30
     * s plus amount 3 and time 60 becomes x5 for 90 s.
     */
    public void giveMulti(int amount, long time, String target, String sender) {
        int multi = getConfig().getInt(("multis." + target + ".multi"), 0);
        int timeMulti = getConfig().getInt(("multis." + target + ".time"), 0);
        multi += amount;
        timeMulti += time;
        getConfig().set(("multis." + target + ".multi"), multi);
        getConfig().set(("multis." + target + ".time"), timeMulti);
        // getPlayer finds only online players, so an offline target or sender gets no message,
        // though the values are still saved.
        Player targetPlayer = Bukkit.getPlayer(target);
        Player senderPlayer = Bukkit.getPlayer(sender);
        if (targetPlayer != null) {
            targetPlayer.sendMessage(ChatColor.GREEN + "You have been given a x" + multi + " multiplier to " + sender + " for " + timeToString(timeMulti));
        }
        if (senderPlayer != null) {
            senderPlayer.sendMessage(ChatColor.GREEN + "Your multiplier is now x" + multi + " for " + timeToString(timeMulti));
        }
        saveConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getLabel().equals("multi")) {
            if (args.length == 0) {
                if (sender instanceof Player) {
                    // No default is passed here; getInt still yields 0 for a missing path.
                    int multi = getConfig().getInt(("multis." + sender.getName() + ".multi"));
                    int timeMulti = getConfig().getInt(("multis." + sender.getName() + ".time"), 0);

                    int multiGlobal = getConfig().getInt(("global.multi"));
                    int timeGlobal = getConfig().getInt(("global.time"), 0);

                    String time = timeToString(timeMulti);
                    String timeG = timeToString(timeGlobal);

                    sender.sendMessage(ChatColor.GRAY + "---------------");
                    sender.sendMessage(ChatColor.GOLD + "Multiplier: " + ChatColor.YELLOW + multi);
                    sender.sendMessage(ChatColor.GOLD + "Time left: " + ChatColor.YELLOW + time);
                    sender.sendMessage(" ");
                    sender.sendMessage(ChatColor.GOLD + "Global Multiplier: " + ChatColor.YELLOW + multiGlobal);
                    sender.sendMessage(ChatColor.GOLD + "Time left: " + ChatColor.YELLOW + timeG);
                    sender.sendMessage(ChatColor.GRAY + "---------------");
                }
            } else if (args[0].equals("create")) {
                // Returns without any message when the permission is missing or fewer than four
                // arguments are given (create, target, amount, seconds).
                if (!sender.hasPermission("multiplierscreator.create")) return true;
                if (args.length < 4) return true;
                // "global" matches in any letter case; any other second argument is treated as a
                // player name.
                if (args[1].equalsIgnoreCase("global")) {
                    int multi = getConfig().getInt(("global.multi"), 0);
                    int time = getConfig().getInt(("global.time"), 0);
                    // Integer.parseInt throws NumberFormatException on non-numeric amount or time
                    // arguments.
                    multi += Integer.parseInt(args[2]);
                    time += Integer.parseInt(args[3]);
                    getConfig().set(("global.multi"), multi);
                    getConfig().set(("global.time"), time);
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        // Each online player is messaged through a console-dispatched "msg"
                        // command.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "msg " + player.getName() + " &aThe global is now x" + multi + " for " + timeToString(time) + "!");
                    }
                    sender.sendMessage(ChatColor.GREEN + "You have been set a x" + multi + " global multiplier for " + timeToString(time));
                    saveConfig();
                    return true;
                } else {
                    giveMulti(Integer.parseInt(args[2]), Integer.parseInt(args[3]), args[1], sender.getName());
                }
            }
        }
        return true;
    }

    @EventHandler
    public void onBalanceUpdate(UserBalanceUpdateEvent e) {

        if (e.getPlayer() == null)return;

        BigDecimal oldMoney = e.getOldBalance();
        BigDecimal newMoney = e.getNewBalance();
        BigDecimal moneyAdded = newMoney.subtract(oldMoney);

        // intValue truncates, so a gain below 1, such as 0.5, is left unscaled, as are decreases.
        if (moneyAdded.intValue() > 0) {
            int multi = getConfig().getInt(("multis." + e.getPlayer().getName() + ".multi"), 0);
            int multiGlobal = getConfig().getInt(("global.multi"), 0);

            // Both branches yield the sum of the two values. For example, player x2 and global x3
            // give x5, and player 0 with global 3 gives 3.
            if (multi == 0) {
                multi = multiGlobal;
            } else {
                multi += multiGlobal;
            }
            // With no multiplier at all the factor becomes 1, so the gain passes through
            // unchanged.
            if (multi == 0) {
                multi = 1;
            }

            // For example, old 100 and new 110 give a gain of 10. With x5 this becomes 50, and the
            // new balance is set to 150.
            moneyAdded = moneyAdded.multiply(new BigDecimal(multi));
            e.getPlayer().sendMessage(ChatColor.GREEN + "You just won " + moneyAdded + "$!");

            newMoney = oldMoney.add(moneyAdded);
            e.setNewBalance(newMoney);
        }

    }

    /**
     * Builds the text from seconds upward, prepending each nonzero unit so the largest comes
     * first. Days are taken modulo 365 and the remainder becomes years. 3725 gives "5s ", then
     * "2min 5s ", then "1h 2min 5s ", and the trailing space is cut. Zero or negative input
     * returns "-".
     */
    private String timeToString(long time) {
        String msg = "";
        if (time % 60 > 0) {
            msg = time % 60 + "s " + msg;
        }
        time /= 60;
        if (time % 60 > 0) {
            msg = time % 60 + "min " + msg;
        }
        time /= 60;
        if (time % 24 > 0) {
            msg = time % 24 + "h " + msg;
        }
        time /= 24;
        if (time % 365 > 0) {
            msg = time % 365 + "d " + msg;
        }
        time /= 365;
        if (time > 0) {
            msg = time + "y " + msg;
        }

        if (msg.isEmpty()) {
            return "-";
        }
        return msg.substring(0, msg.length() - 1);
    }

    /**
     * Returns only whether Vault reports the deposit as successful.
     */
    public boolean giveMoney(double money, OfflinePlayer target) {
        EconomyResponse r = econ.depositPlayer(target, money);
        return r.transactionSuccess();
    }

    /**
     * Returns Vault's success flag for the withdrawal.
     */
    public boolean takeMoney(double money, OfflinePlayer target) {
        EconomyResponse r = econ.withdrawPlayer(target, money);
        return r.transactionSuccess();
    }

}
