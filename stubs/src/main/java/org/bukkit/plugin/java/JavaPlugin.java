// Stand-in for the Bukkit API's JavaPlugin: description, data folder, config.yml, logger, commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** What the server does when loading: hands the plugin its description and folder. */
    public final void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        // Prints each record to standard output as "[log] " plus the bare message, with no level
        // or plugin-name prefix, unlike Bukkit's plugin logger.
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { System.out.println("[log] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        description.getCommands().keySet().forEach(name -> {
            PluginCommand command = new PluginCommand(name, this);
            command.setExecutor(this);
            commands.put(name, command);
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override public String getName() { return description.getName(); }

    public PluginDescriptionFile getDescription() { return description; }

    public File getDataFolder() { return dataFolder; }

    @Override public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream jar = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (jar != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(jar, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            logger.warning("config.yml del plugin ilegible: " + e.getMessage());
        }
    }

    @Override
    public void saveConfig() {
        try {
            ((YamlConfiguration) getConfig()).save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.warning("no se pudo guardar config.yml: " + e.getMessage());
        }
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream jar = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // A jar without config.yml is skipped silently, where Bukkit's saveDefaultConfig
            // throws because the resource cannot be found.
            if (jar == null) return;
            Files.createDirectories(dataFolder.toPath());
            Files.copy(jar, file.toPath());
        } catch (IOException e) {
            logger.warning("no se pudo guardar config.yml: " + e.getMessage());
        }
    }
}
