package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

/** Stand-in of the Bukkit API's plug-in base class, with its config.yml in the plug-in's data folder. */
public abstract class JavaPlugin {
    public File dataFolder;
    private Config config;

    public void onEnable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public Config getConfig() {
        // Unlike Bukkit's JavaPlugin, this takes no defaults from the plug-in's own config.yml, so
        // a path missing from the file reads as 0.
        if (config == null) config = new Config();
        return config;
    }

    public void saveDefaultConfig() {
        if (file().exists()) return;
        file().getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            // Throws when the write fails, whereas Bukkit's JavaPlugin logs the error and goes on.
            Files.writeString(file().toPath(), new Yaml().dumpAsMap(getConfig().root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File file() { return new File(dataFolder, "config.yml"); }

    /** The config's YAML, by dotted paths. */
    public class Config {
        private Map<String, Object> root;

        Config() {
            try {
                root = file().exists() ? new Yaml().load(Files.readString(file().toPath())) : null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (root == null) root = new LinkedHashMap<>();
        }

        public int getInt(String path) { return getInt(path, 0); }

        public int getInt(String path, int def) {
            Object node = root;
            for (String key : path.split("\\.")) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            return node instanceof Number ? ((Number) node).intValue() : def;
        }

        @SuppressWarnings("unchecked")
        public void set(String path, Object value) {
            String[] keys = path.split("\\.");
            Map<String, Object> map = root;
            for (int i = 0; i < keys.length - 1; i++) map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
            if (value == null) map.remove(keys[keys.length - 1]);
            else map.put(keys[keys.length - 1], value);
        }
    }
}
