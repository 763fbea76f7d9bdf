// Stand-in for the Minecraft server: loads the plug-in from plugin.yml and runs it from typed lines, with no game or client behind it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class Server{
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
    private final World world = new World();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final CommandSender console = message -> System.out.println("[console] " + message);
    private JavaPlugin plugin;

    public Server(File pluginsFolder){
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /** Loads WorldGuard, then the plug-in that plugin.yml names, and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception{
        pluginManager.addPlugin("WorldGuard", worldGuard);
        Map<String, Object> description;
        try(InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")){
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for(Map.Entry<String, Map<String, Object>> entry : declared.entrySet()){
            Command command = new Command(entry.getKey(), (String) entry.getValue().get("usage"));
            commands.put(entry.getKey().toLowerCase(), command);
            Object aliases = entry.getValue().get("aliases");
            if(aliases != null){
                for(Object alias : (List<Object>) aliases){
                    commands.put(alias.toString().toLowerCase(), command);
                }
            }
        }
        pluginManager.addPlugin(name, plugin);
        // Unlike Bukkit, which loads plug-in jars from the plugins folder, this reads plugin.yml
        // from the classpath; the folder only holds the plug-in's data folder.
        plugin.onEnable();
    }

    public void stop(){
        plugin.onDisable();
    }

    public PluginManager getPluginManager(){
        return pluginManager;
    }

    public World getWorld(){
        return world;
    }

    /** An online player, the name in any case, else null. */
    public Player getPlayer(String name){
        // Exact names only, unlike Bukkit's getPlayer, which also accepts a prefix that matches
        // one online player.
        return players.get(name.toLowerCase());
    }

    public Player join(String name){
        Player player = new Player(name);
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The event first; then a block that is still there drops on the ground and becomes AIR. */
    public void breakBlock(Player player, Block block){
        // Unlike a Bukkit server, this never checks whether a listener cancelled the event, so a
        // block still present afterwards is removed anyway; its drops are only printed, never
        // spawned as items.
        pluginManager.callEvent(new BlockBreakEvent(block, player));
        if(block.getType() != Material.AIR){
            if(player.getGameMode() != GameMode.CREATIVE){
                System.out.println("[world] " + block.getDrops().size() + " " + block.getType() + " dropped on the ground");
            }
            block.setType(Material.AIR);
        }
    }

    /** A command line, with or without its slash; when onCommand returns false the sender gets the usage. */
    public void dispatchCommand(CommandSender sender, String line){
        String[] words = line.trim().split(" +");
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        Command command = commands.get(label.toLowerCase());
        if(command == null){
            sender.sendMessage("Unknown command");
            return;
        }
        try{
            if(!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))){
                sender.sendMessage(command.getUsage().replace("<command>", label));
            }
        }catch(Exception e){
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
    }

    /** One typed line; the README lists them. */
    public void runLine(String line){
        String[] w = line.trim().split(" +");
        if(w[0].startsWith("/")){
            dispatchCommand(console, line);
            return;
        }
        switch(w[0]){
            case "join":
                join(w[1]);
                break;
            case "perm":
                player(w[1]).addPermission(w[2]);
                break;
            case "gamemode":
                player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
                break;
            case "hold":
                ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()), 1);
                for(int i = 3; i < w.length; i += 2){
                    item.addUnsafeEnchantment(Enchantment.valueOf(w[i].toUpperCase()), Integer.parseInt(w[i + 1]));
                }
                player(w[1]).setItemInHand(item);
                break;
            case "fill":
                int[] c = numbers(w, 1, 6);
                for(int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++){
                    for(int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++){
                        for(int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++){
                            world.setTypeAt(x, y, z, Material.valueOf(w[7].toUpperCase()));
                        }
                    }
                }
                break;
            case "region":
                int[] r = numbers(w, 1, 6);
                worldGuard.addRegion(r[0], r[1], r[2], r[3], r[4], r[5], Arrays.asList(w).subList(7, w.length));
                break;
            case "break":
                int[] b = numbers(w, 2, 3);
                breakBlock(player(w[1]), world.getBlockAt(b[0], b[1], b[2]));
                break;
            case "inv":
                Player p = player(w[1]);
                ItemStack hand = p.getItemInHand();
                System.out.println("[inv] " + p.getName() + " holds " + hand.getType() + " " + hand.getEnchantments()
                        + " lore " + (hand.getItemMeta() == null ? null : hand.getItemMeta().getLore()) + "; inventory " + p.getInventory().getContents());
                break;
            case "as":
                dispatchCommand(player(w[1]), line.trim().split(" +", 3)[2]);
                break;
            default:
                throw new IllegalArgumentException("unknown line, see the README");
        }
    }

    private Player player(String name){
        Player player = getPlayer(name);
        if(player == null){
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static int[] numbers(String[] words, int from, int count){
        int[] numbers = new int[count];
        for(int i = 0; i < count; i++){
            numbers[i] = Integer.parseInt(words[from + i]);
        }
        return numbers;
    }

    /** Reads lines from standard input until "stop" or the end of input; plugins/ in the working folder. */
    public static void main(String[] args) throws Exception{
        Server server = new Server(new File("plugins"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = in.readLine()) != null && !line.trim().equals("stop")){
            if(line.trim().isEmpty()){
                continue;
            }
            try{
                server.runLine(line);
            }catch(RuntimeException e){
                System.out.println("Cannot read \"" + line + "\": " + e);
            }
        }
        server.stop();
    }
}
