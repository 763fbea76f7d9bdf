// Stand-in for the Minecraft server's Bukkit API: the base of a plug-in, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin{
    private Server server;
    private String name;
    private File dataFolder;
    private YamlConfiguration config;

    /** Called by the server's loader before onEnable. */
    public final void init(Server server, String name, File dataFolder){
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable(){
    }

    public void onDisable(){
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        return false;
    }

    public Logger getLogger(){
        // This stub returns a plain logger by name, whereas Bukkit returns a PluginLogger that
        // prefixes messages with the plug-in name.
        return Logger.getLogger(name);
    }

    public Server getServer(){
        return server;
    }

    /** <data folder>/config.yml, with the bundled config.yml as defaults; read on first use. */
    public YamlConfiguration getConfig(){
        if(config == null){
            reloadConfig();
        }
        return config;
    }

    public void saveConfig(){
        dataFolder.mkdirs();
        try{
            getConfig().save(new File(dataFolder, "config.yml"));
        }catch(IOException e){
            // A failed save throws here, unlike Bukkit, which logs the error and returns.
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig(){
        try(InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")){
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            if(bundled != null){
                YamlConfiguration defaults = new YamlConfiguration();
                defaults.load(bundled);
                config.setDefaults(defaults);
            }
        }catch(IOException e){
            throw new UncheckedIOException(e);
        }
    }
}
