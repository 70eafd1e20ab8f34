package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.*;

import net.ess3.api.events.UserBalanceUpdateEvent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in of the game server with Vault and EssentialsX: loads one plug-in by its plugin.yml, ticks and runs console
 * lines; also the plug-in and services manager, the scheduler, and the EssentialsX economy behind Vault's Economy.
 */
public class Bukkit implements Economy {
    private static Bukkit server;
    public final JavaPlugin plugin;
    public final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final Set<String> commands;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long ticks;

    @SuppressWarnings("unchecked")
    public Bukkit(String pluginPath) throws Exception {
        server = this;
        ClassLoader loader = new URLClassLoader(new URL[] {new File(pluginPath).toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.dataFolder = new File("plugins", (String) description.get("name"));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Bukkit server = new Bukkit(args[0]);
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor();
        tickThread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine();
            if (line.trim().equals("stop")) break;
            try {
                tickThread.submit(() -> server.console(line)).get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
        System.exit(0);
    }

    public void tick(int count) {
        for (; count > 0; count--) {
            ticks++;
            tasks.forEach((task, due) -> {
                if (due[0] > ticks) return;
                due[0] += due[1];
                task.run();
            });
        }
    }

    public void console(String line) {
        String[] words = line.trim().split(" +", 3);
        if (words[0].equals("join")) players.put(words[1], new Player(words[1]));
        else if (words[0].equals("op")) players.get(words[1]).op = true;
        else if (words[0].equals("as")) dispatchCommand(players.get(words[1]), words[2]);
        else dispatchCommand(console, line);
    }

    public static Bukkit getPluginManager() { return server; }

    public static Bukkit getServicesManager() { return server; }

    public static Bukkit getScheduler() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }

    public static Player getPlayer(String name) { return server.players.get(name); }

    public static CommandSender getConsoleSender() { return server.console; }

    /**
     * Always returns true, unlike Bukkit, whose dispatchCommand returns false when no command
     * matches the line.
     */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = (line = line.trim()).split(" +");
        if (server.commands.contains(words[0])) {
            try {
                server.plugin.onCommand(sender, () -> words[0], words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (Exception e) {
                sender.sendMessage(ChatColor.RED + "An internal error occurred while running this command");
                e.printStackTrace();
            }
        } else if (words[0].equals("msg")) {
            server.players.get(words[1]).sendMessage(line.split(" +", 3)[2]);
        } else if (line.matches("eco (give|take) \\S+ \\S+")) {
            BigDecimal amount = new BigDecimal(words[3]);
            boolean done = server.changeBalance(words[2], words[1].equals("give") ? amount : amount.negate()).transactionSuccess();
            sender.sendMessage(done ? words[2] + " has " + server.balances.get(words[2]) + "$" : "Insufficient funds");
        } else {
            sender.sendMessage("Unknown command.");
        }
        return true;
    }

    /**
     * Takes no plug-in and returns nothing, unlike Bukkit's scheduler, which returns the
     * BukkitTask it schedules.
     */
    public void runTaskTimer(Runnable task, long delay, long period) { tasks.put(task, new long[] {ticks + delay, period}); }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class ? () -> (T) this : null;
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return changeBalance(player.getName(), BigDecimal.valueOf(amount));
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return changeBalance(player.getName(), BigDecimal.valueOf(-amount));
    }

    /** Keeps the balance that the listeners of its update leave; refuses one below 0. */
    private EconomyResponse changeBalance(String name, BigDecimal change) {
        BigDecimal old = balances.getOrDefault(name, BigDecimal.ZERO);
        if (old.add(change).signum() < 0) return () -> false;
        UserBalanceUpdateEvent event = new UserBalanceUpdateEvent(players.get(name), old, old.add(change));
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Calls every matching handler in listener order and reflection order with no
                // priorities, unlike Bukkit, which orders handlers by EventPriority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        balances.put(name, event.getNewBalance());
        return () -> true;
    }
}
