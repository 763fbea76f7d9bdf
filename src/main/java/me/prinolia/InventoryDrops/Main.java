/*
 * Runs a mining plugin for a Bukkit server. Blocks mined with a lore-less item, or with an empty
 * hand, go straight into the miner's inventory. Items that carry an "Explosive N" lore line also
 * clear random blocks in a box around the broken block. Points are stored per player in the plugin
 * config under the player's UUID, and each change is saved at once. /epoints reads and adjusts
 * points, and /explosive spends them to add or raise the Explosive level on the held item.
 * onBlockBreak chooses between direct drops and generateExplosion, and both ask WorldGuard through
 * canBuild before touching a block.
 */
package me.prinolia.InventoryDrops;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Is both the plugin and its own event listener, so one instance serves commands, the join handler
 * and the block-break handler, and all of them share the single plugin config.
 */
public class Main extends JavaPlugin implements Listener{
    
    @Override
    public void onEnable(){
        getLogger().info("Plugin is enabled");
        // Registers this instance for the @EventHandler methods below. Without this call,
        // onPlayerJoin and onBlockBreak never run.
        getServer().getPluginManager().registerEvents(this, this);
        // copyDefaults plus saveConfig writes the bundled default values into the config file.
        // Keys such as Explosivecost and max-explosive then exist on disk beside the saved
        // balances.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }
    
    @Override
    public void onDisable(){
        getLogger().info("Plugin is disabled");
        // Balances are already saved on each change; this writes the in-memory config to disk once
        // more at shutdown.
        saveConfig();
    }
    
    
    
    /**
     * Reads the value at "<uuid>.money". A player with no entry reads as 0.0, because getDouble
     * falls back to 0 for a missing path.
     */
    public double getBalance(Player p){
        double balance = getConfig().getDouble((p.getUniqueId().toString())+".money");
        return balance;
    }
    
    /**
     * Adds to the current balance and saves the file at once, so each change is on disk before the
     * next call. A negative amount lowers the balance.
     */
    public void addToBalance(Player p, double money){
        getConfig().set((p.getUniqueId().toString())+".money", getBalance(p)+money);
        saveConfig();
    }
    
    /**
     * Subtracts with no floor of its own. /explosive buy and /epoints remove compare the balance
     * with the amount before they call this.
     */
    public void minusFromBalance(Player p, double money){
        getConfig().set((p.getUniqueId().toString())+".money", getBalance(p)-money);
        saveConfig();
    }
    
    /**
     * Overwrites the stored value whatever it was before, then saves.
     */
    public void setBalance(Player p, double money){
        getConfig().set((p.getUniqueId().toString())+".money", money);
        saveConfig();
    }
    
    /**
     * Handles /explosive, /epoints (alias /enchantmentpoints) and /rldinventorydrops. Only a
     * successful command returns true. Every other path reaches the final return false.
     */
    @SuppressWarnings("null")
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        // p is assigned only after the sender is known to be a Player; the console branches use
        // sender directly.
        Player p;
        if(cmd.getName().equalsIgnoreCase("explosive")){
            if(sender instanceof Player){
                p = (Player) sender;
                if(p.hasPermission("inventorydrops.explosive.buy")){
                    if(args.length == 0){
                        p.sendMessage(ChatColor.GREEN + "Usage: /explosive buy");
                    }else if(args.length == 1){
                        if(args[0].equalsIgnoreCase("buy")){
                            // The price of one level comes from config, and a missing key reads as
                            // 0.
                            double cost = getConfig().getDouble("Explosivecost");
                            // The balance must cover one level in full. For example, a balance of
                            // 100 against a cost of 100 passes, and 99.5 does not.
                            if(getBalance(p) >= cost){
                                if(p.getItemInHand().getItemMeta() == null){
                                    // An empty hand has no item meta and nothing to enchant.
                                }else if(!p.getItemInHand().getItemMeta().hasLore()){
                                    // An item with no lore gets a new one-line lore, so its level
                                    // starts at 1 and nothing else is written to it.
                                    List<String> lore = new ArrayList<>();
                                    lore.add("Explosive 1");
                                    // getItemMeta hands out a copy, so the meta is edited and then
                                    // written back with setItemMeta; otherwise the item would not
                                    // change.
                                    ItemMeta im = p.getItemInHand().getItemMeta();
                                    im.setLore(lore);
                                    p.getItemInHand().setItemMeta(im);
                                    // Points are taken only after the item has been changed.
                                    minusFromBalance(p, cost);
                                    p.sendMessage(ChatColor.GREEN + "Successfully bought 1 explosive levels");
                                    return true;
                                }else{
                                    // The existing lore is scanned for a line whose first
                                    // space-separated word is exactly Explosive, and its second
                                    // word is the level. Lore with no such line leaves the item
                                    // and the balance as they are, and the method reaches return
                                    // false.
                                    List<String> lore = p.getItemInHand().getItemMeta().getLore();
                                    for(String s : lore){
                                        String[] arg = s.split(" ");
                                        if((arg[0].equals("Explosive"))){
                                            // Example: lore ["Sharp", "Explosive 2"] with
                                            // max-explosive 5 gives level 2, which is below 5, so
                                            // the lore becomes ["Sharp", "Explosive 3"].
                                            int level = Integer.valueOf(arg[1]);
                                            // Levels run from 1 up to max-explosive; at the limit
                                            // the player is told so and nothing is charged.
                                            if(level < getConfig().getInt("max-explosive")){
                                                try{
                                                    level++;
                                                    // The old line is removed by its exact text and the
                                                    // raised one is appended, so the Explosive line
                                                    // moves to the end of the lore.
                                                    lore.remove("Explosive " + arg[1]);
                                                    lore.add("Explosive " + level);
                                                }catch(NumberFormatException e){
                                                    e.printStackTrace();
                                                }
                                                ItemMeta im = p.getItemInHand().getItemMeta(); 
                                                im.setLore(lore);
                                                p.getItemInHand().setItemMeta(im);
                                                minusFromBalance(p, cost);
                                                p.sendMessage(ChatColor.GREEN + "Successfully bought 1 explosive levels");
                                                // Returning here ends the scan, so one purchase
                                                // raises at most one Explosive line.
                                                return true;
                                            }else{
                                                // At the limit the loop goes on to the later lore
                                                // lines instead of returning.
                                                p.sendMessage(ChatColor.GREEN + "You have reached the maximum level of explosive!");
                                            }
                                        }
                                    }
                                }
                            }else{
                                p.sendMessage(ChatColor.RED + "Not enough points!");
                            }
                        }else{
                            p.sendMessage(ChatColor.RED + "Wrong syntax!");
                        }
                    }else{
                        p.sendMessage(ChatColor.RED + "Too many arguments!");
                    }
                }else{
                    p.sendMessage(ChatColor.RED + "You do not have permission to use that command!");
                }
            }else{
                sender.sendMessage(ChatColor.DARK_RED + "This command can only be done by a player!");
            }
        }else if((cmd.getName().equalsIgnoreCase("epoints") || cmd.getName().equalsIgnoreCase("enchantmentpoints"))){
            if(sender instanceof Player){
                p = (Player) sender;
                if(p.hasPermission("inventorydrops.points")){
                    if(args.length == 0){
                        // Balances are doubles, so they print with a decimal part, for example
                        // 250.0.
                        p.sendMessage(ChatColor.GREEN + "You have " + getBalance(p) + " points!");
                        return true;
                    }else if(args.length == 1){
                        // One argument only prints help or usage text and never changes a balance.
                        if(args[0].equalsIgnoreCase("help")){
                            p.sendMessage(ChatColor.GREEN + "1) Usage: /epoints");
                            p.sendMessage(ChatColor.GREEN + "2) Usage: /epoints add <name> <amount>");
                            p.sendMessage(ChatColor.GREEN + "3) Usage: /epoints remove <name> <amount>");
                        }else if (args[0].equalsIgnoreCase("add")){
                            p.sendMessage(ChatColor.GREEN + "Usage: /epoints add <name> <amount>");
                        }else if(args[0].equalsIgnoreCase("remove")){
                            p.sendMessage(ChatColor.GREEN + "Usage: /epoints remove <name> <amount>");
                        }else{
                            p.sendMessage(ChatColor.RED + "Wrong syntax!");
                        }
                    }
                    else if (args.length == 2){
                        // Two arguments are still one short of a name and an amount, so only usage
                        // text is sent.
                        if(args[0].equalsIgnoreCase("add")){
                            p.sendMessage(ChatColor.GREEN + "Usage: /epoints add <name> <amount>");
                        }
                        else if(args[0].equalsIgnoreCase("remove")){
                            p.sendMessage(ChatColor.GREEN + "Usage: /epoints remove <name> <amount>");

                        }else{
                            p.sendMessage(ChatColor.RED + "Wrong syntax!");
                        }
                    }else if(args.length == 3){
                        if(args[0].equalsIgnoreCase("add")){
                            // Changing another player's balance needs its own permission on top of
                            // inventorydrops.points.
                            if(p.hasPermission("inventorydrops.points.add")){
                                // getPlayer looks the name up among the players now online.
                                Player target = getServer().getPlayer(args[1]);
                                // The amount is parsed as given, so "12.5" adds 12.5 and a
                                // negative amount lowers the balance.
                                addToBalance(target, Double.parseDouble(args[2]));
                                target.sendMessage(ChatColor.GREEN + args[2] + " added!");
                                p.sendMessage(ChatColor.GREEN + "Successfully added " + args[2] + " to " + target.getName() + "!");
                                return true;
                            }else{
                                p.sendMessage(ChatColor.RED + "You do not have permission to do that!");
                            }       
                        }else if(args[0].equalsIgnoreCase("remove")){
                            if(p.hasPermission("inventorydrops.points.remove")){
                                Player target = getServer().getPlayer(args[1]);
                                // The target's balance must cover the amount, so this command
                                // cannot take it below zero. For example, a balance of 30 with an
                                // amount of 40 is refused.
                                if(getBalance(target) >= Double.parseDouble(args[2])){
                                    minusFromBalance(target, Double.parseDouble(args[2]));
                                    target.sendMessage(ChatColor.RED + args[2] + " removed!");
                                    p.sendMessage(ChatColor.RED + "Successfully removed " + args[2] + " from " + target.getName() + "!");
                                    return true;
                                }else{
                                    p.sendMessage(ChatColor.RED + "Wrong transaction!");
                                }
                            }else{
                                p.sendMessage(ChatColor.RED + "You do not have permission to do that!");
                            }
                        }else{
                            p.sendMessage(ChatColor.RED + "Wrong syntax!");
                        }
                    }else{
                        p.sendMessage(ChatColor.RED + "Too many arguments!");
                    }
                }else{
                    p.sendMessage(ChatColor.RED + "You do not have permission to use that command!");
                }
            }else{
                sender.sendMessage(ChatColor.DARK_RED + "This command can only be done by a player!");
            }
        }else if(cmd.getName().equalsIgnoreCase("rldinventorydrops")){
            if(sender instanceof Player){
                p = (Player) sender;
                if(p.hasPermission("inventorydrops.reload")){
                    // Rereads the file from disk and replaces the whole in-memory config, balances
                    // included, with what was last saved.
                    this.reloadConfig();
                    p.sendMessage(ChatColor.GREEN + "Config reloaded");
                    return true;
                }else{
                    p.sendMessage(ChatColor.RED + "You do not have permission to use that command!");
                }
            }else{
                // The console reloads without any permission check.
                this.reloadConfig();
                sender.sendMessage(ChatColor.GREEN + "Config reloaded");
                return true;
            }
        }
        // A false result makes Bukkit send the usage text registered for the command.
        return false;
    }
    
    /**
     * Moves a balance kept under the player's name to the UUID key on join. For example,
     * "<name>.money" 50 and "<uuid>.money" 10 leave only "<uuid>.money" at 60.
     */
    @EventHandler 
    public void onPlayerJoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        if(getConfig().contains(p.getName())){
            double balance = getConfig().getDouble(p.getName() + ".money");
            // The name section is cleared before the add and saved with it, so a later join finds
            // nothing to move and the amount is counted once.
            getConfig().set(p.getName(), null);
            addToBalance(p, balance);
        }
        // Adding zero writes the current balance back and saves, so each player who joins gets a
        // "<uuid>.money" entry, 0.0 on a first join.
        addToBalance(p, 0);
    }

    /**
     * Returns the WorldGuard plugin, or null when no plugin of that name is loaded or the loaded
     * one is not a WorldGuardPlugin.
     */
    private static WorldGuardPlugin getWorldGuard(){
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
        
        if(plugin == null || !(plugin instanceof WorldGuardPlugin)){
            return null;
        }
        return (WorldGuardPlugin) plugin;
    }
    
    /**
     * Looks WorldGuard up on each call and asks it whether p may build at l. Direct drops, the
     * explosion trigger and each explosion pick all go through this.
     */
    static boolean canBuild(Player p, Location l){
        WorldGuardPlugin wgp = getWorldGuard();
        return wgp.canBuild(p, l);
    }
    
    /**
     * Clears random blocks in a box around l and puts their drops into p's inventory. amount is
     * the Explosive level: it chooses one of five tiers, each with its own box size and a divisor
     * from a linear formula, and the number of picks is amount divided by that divisor. A tier
     * outside 1 to 5 does nothing.
     */
    public void generateExplosion(Location l, int amount, Player p){
 
        // Holds each block of the tier's box, and every pick draws from it at random.
        ArrayList<Block> blocks = new ArrayList<Block>();
        
        int tier = amount;
        
        // explosion tier: one per started thousand of levels
        if(tier % 1000 > 0){
            // Example: 1500 leaves 500, so the tier is 1 + 1 = 2. Exactly 1000 gives tier 1, and 0
            // or a negative amount gives a tier below 1, which matches no branch.
            tier = tier/1000+1;
        }else{
            tier = tier/1000;
        }
        
        if(tier == 1){
            // The tier 1 box is 7 by 3 by 5 blocks centred on l, 105 in all, one layer above and
            // one below.
            for(int xPoint = -3; xPoint <=3; xPoint ++){
                for(int yPoint = -1; yPoint <=1; yPoint ++){
                    for(int zPoint = -2; zPoint <=2; zPoint ++){
                        Location loc = l.getBlock().getRelative(xPoint, yPoint, zPoint).getLocation();
                        blocks.add(loc.getBlock());
                    }
                }
            }
            // The formula is evaluated by the JavaScript engine, where / is floating-point
            // division, so -22/800 is -0.0275 and not 0.
            ScriptEngineManager factory = new ScriptEngineManager();
            ScriptEngine se = factory.getEngineByName("JavaScript");
            Object result = null;
            try{
                result = se.eval("-22/800*(" + String.valueOf(amount) + ")+30");
            }catch(ScriptException e){
                e.printStackTrace();
            }
            // Rounds to the nearest int. Amount 400 gives -11 + 30 = 19, so 400/19 = 21 picks;
            // amount 1000 gives 2.5, which rounds to 3, so 333 picks.
            int divisor = (int) Math.round((double) result);
            
            // Integer division sets the pick count. Picks are made with replacement, so a block
            // can be chosen again after it is already air.
            for(int pick = 0; pick < amount/divisor; pick ++){
                Block b;
                try{
                    // A new Random is made for each pick, and nextInt(size) gives an index from 0
                    // to size-1.
                    b = blocks.get(new Random().nextInt(blocks.size()));

                    // Each picked block is checked against WorldGuard separately. Creative players
                    // get no drops and no blocks removed, and bedrock stays.
                    if(canBuild(p, b.getLocation()) && p.getGameMode() != GameMode.CREATIVE && b.getType() != Material.BEDROCK){
                         
                        // Fortune adds one item per four levels: levels 0 to 3 give 1, level 4
                        // gives 2, and level 8 gives 3.
                        int loots =  p.getItemInHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS)/4+1;
                       
                        // Without silk touch, the listed ores give their refined item and stone
                        // gives cobblestone, each as one stack of loots items.
                        if(!p.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)){	
                            if(b.getType() == Material.DIAMOND_ORE){
                                p.getInventory().addItem(new ItemStack(Material.DIAMOND, (loots)));
                            }else if(b.getType() == Material.IRON_ORE){
                                p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, (loots)));	
                            }else if(b.getType() == Material.GOLD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, (loots)));	
                            }else if(b.getType() == Material.COAL_ORE){
                                p.getInventory().addItem(new ItemStack(Material.COAL, (loots)));
                            }else if(b.getType() == Material.EMERALD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.EMERALD, (loots)));
                            }else if(b.getType() == Material.STONE){
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, (loots)));
                            }else if(b.getType() == Material.BEDROCK){
                            }else if(b.getType() != Material.APPLE){
                                // Other blocks give each of their natural drop types, with the
                                // count set to loots, so a drop's own amount is ignored.
                                for(ItemStack is : b.getDrops()){
                                    p.getInventory().addItem(new ItemStack(is.getType(), (loots)));
                                } 
                            }else{
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, loots));
                            }
                            // The block is set to air directly, so nothing drops into the world
                            // and all yield goes to the inventory.
                            b.setType(Material.AIR);
                        }else{
                            // With silk touch, the block itself goes into the inventory and is removed.
                            if(b.getType() != Material.BEDROCK){
                                p.getInventory().addItem(new ItemStack(b.getType(), loots));
                            }
                            b.setType(Material.AIR);
                            // Player.playEffect shows the smoke to this player only.
                            p.playEffect(b.getLocation(), Effect.SMOKE, 1);
                        }	
                    } 
                    }catch(Exception e){
                        // Any exception during a pick ends the whole explosion, and the blocks
                        // already cleared stay cleared.
                        return;
                    }
            }
            
        }else if(tier == 2){
            // The tier 2 box is 9 by 3 by 5, 135 blocks.
            for(int xPoint = -4; xPoint <=4; xPoint ++){
                for(int yPoint = -1; yPoint <=1; yPoint ++){
                    for(int zPoint = -2; zPoint <=2; zPoint ++){
                        Location loc = l.getBlock().getRelative(xPoint, yPoint, zPoint).getLocation();
                        blocks.add(loc.getBlock());
                    }
                }
            }
            ScriptEngineManager factory = new ScriptEngineManager();
            ScriptEngine se = factory.getEngineByName("JavaScript");
            Object result = null;
            try{
                // Example: amount 1500 gives -30/3001 × (-500) + 20, about 25.0, so 1500/25 = 60
                // picks.
                result = se.eval("-30/3001*(" + String.valueOf(amount) + "-2000)+20");
            }catch(ScriptException e){
                e.printStackTrace();
            }
            int divisor = (int) Math.round((double) result);
            for(int pick = 0; pick < amount/divisor; pick ++){
                Block b;
                try{
                    b = blocks.get(new Random().nextInt(blocks.size()));

                    // Each pick is handled the same way as in tier 1: WorldGuard, creative mode
                    // and bedrock are checked before anything is removed.
                    if(canBuild(p, b.getLocation()) && p.getGameMode() != GameMode.CREATIVE && b.getType() != Material.BEDROCK){
                         
                        int loots =  p.getItemInHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS)/4+1;
                       
                        if(!p.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)){	
                            if(b.getType() == Material.DIAMOND_ORE){
                                p.getInventory().addItem(new ItemStack(Material.DIAMOND, (loots)));
                            }else if(b.getType() == Material.IRON_ORE){
                                p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, (loots)));	
                            }else if(b.getType() == Material.GOLD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, (loots)));	
                            }else if(b.getType() == Material.COAL_ORE){
                                p.getInventory().addItem(new ItemStack(Material.COAL, (loots)));
                            }else if(b.getType() == Material.EMERALD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.EMERALD, (loots)));
                            }else if(b.getType() == Material.STONE){
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, (loots)));
                            }else if(b.getType() == Material.BEDROCK){
                            }else if(b.getType() != Material.APPLE){
                                for(ItemStack is : b.getDrops()){
                                    p.getInventory().addItem(new ItemStack(is.getType(), (loots)));
                                } 
                            }else{
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, loots));
                            }
                            b.setType(Material.AIR);
                        }else{
                            if(b.getType() != Material.BEDROCK){
                                p.getInventory().addItem(new ItemStack(b.getType(), loots));
                            }
                            b.setType(Material.AIR);
                            p.playEffect(b.getLocation(), Effect.SMOKE, 1);
                        }	
                    } 
                    }catch(Exception e){
                        return;
                    }
            }
        
        }else if(tier == 3){
            // The tier 3 box is 11 by 3 by 7, 231 blocks.
            for(int xPoint = -5; xPoint <=5; xPoint ++){
                for(int yPoint = -1; yPoint <=1; yPoint ++){
                    for(int zPoint = -3; zPoint <=3; zPoint ++){
                        Location loc = l.getBlock().getRelative(xPoint, yPoint, zPoint).getLocation();
                        blocks.add(loc.getBlock());
                    }
                }
            }
            
            ScriptEngineManager factory = new ScriptEngineManager();
            ScriptEngine se = factory.getEngineByName("JavaScript");
            Object result = null;
            try{
                // Example: amount 2500 gives about -5.0 + 23 = 18.0, so 2500/18 = 138 picks.
                result = se.eval("-30/3001*(" + String.valueOf(amount) + "-2000)+23");
            }catch(ScriptException e){
                e.printStackTrace();
            }
            int divisor = (int) Math.round((double) result);
            for(int pick = 0; pick < amount/divisor; pick ++){
                Block b;
                try{
                    b = blocks.get(new Random().nextInt(blocks.size()));

                    if(canBuild(p, b.getLocation()) && p.getGameMode() != GameMode.CREATIVE && b.getType() != Material.BEDROCK){
                         
                        int loots =  p.getItemInHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS)/4+1;
                       
                        if(!p.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)){	
                            if(b.getType() == Material.DIAMOND_ORE){
                                p.getInventory().addItem(new ItemStack(Material.DIAMOND, (loots)));
                            }else if(b.getType() == Material.IRON_ORE){
                                p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, (loots)));	
                            }else if(b.getType() == Material.GOLD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, (loots)));	
                            }else if(b.getType() == Material.COAL_ORE){
                                p.getInventory().addItem(new ItemStack(Material.COAL, (loots)));
                            }else if(b.getType() == Material.EMERALD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.EMERALD, (loots)));
                            }else if(b.getType() == Material.STONE){
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, (loots)));
                            }else if(b.getType() == Material.BEDROCK){
                            }else if(b.getType() != Material.APPLE){
                                for(ItemStack is : b.getDrops()){
                                    p.getInventory().addItem(new ItemStack(is.getType(), (loots)));
                                } 
                            }else{
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, loots));
                            }
                            b.setType(Material.AIR);
                        }else{
                            if(b.getType() != Material.BEDROCK){
                                p.getInventory().addItem(new ItemStack(b.getType(), loots));
                            }
                            b.setType(Material.AIR);
                            p.playEffect(b.getLocation(), Effect.SMOKE, 1);
                        }	
                    } 
                    }catch(Exception e){
                        return;
                    }
            }
            
        }else if(tier == 4){
            // The tier 4 box is 15 by 3 by 7, 315 blocks.
            for(int xPoint = -7; xPoint <=7; xPoint ++){
                for(int yPoint = -1; yPoint <=1; yPoint ++){
                    for(int zPoint = -3; zPoint <=3; zPoint ++){
                        Location loc = l.getBlock().getRelative(xPoint, yPoint, zPoint).getLocation();
                        blocks.add(loc.getBlock());
                    }
                }
            }
            ScriptEngineManager factory = new ScriptEngineManager();
            ScriptEngine se = factory.getEngineByName("JavaScript");
            Object result = null;
            try{
                // Example: amount 3500 gives about -2.499 + 11 = 8.501, which rounds to 9, so
                // 3500/9 = 388 picks.
                result = se.eval("-10/2001*(" + String.valueOf(amount) + "-3000)+11");
            }catch(ScriptException e){
                e.printStackTrace();
            }
            int divisor = (int) Math.round((double) result);
            for(int pick = 0; pick < amount/divisor; pick ++){
                Block b;
                try{
                    b = blocks.get(new Random().nextInt(blocks.size()));

                    if(canBuild(p, b.getLocation()) && p.getGameMode() != GameMode.CREATIVE && b.getType() != Material.BEDROCK){
                         
                        int loots =  p.getItemInHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS)/4+1;
                       
                        if(!p.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)){	
                            if(b.getType() == Material.DIAMOND_ORE){
                                p.getInventory().addItem(new ItemStack(Material.DIAMOND, (loots)));
                            }else if(b.getType() == Material.IRON_ORE){
                                p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, (loots)));	
                            }else if(b.getType() == Material.GOLD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, (loots)));	
                            }else if(b.getType() == Material.COAL_ORE){
                                p.getInventory().addItem(new ItemStack(Material.COAL, (loots)));
                            }else if(b.getType() == Material.EMERALD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.EMERALD, (loots)));
                            }else if(b.getType() == Material.STONE){
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, (loots)));
                            }else if(b.getType() == Material.BEDROCK){
                            }else if(b.getType() != Material.APPLE){
                                for(ItemStack is : b.getDrops()){
                                    p.getInventory().addItem(new ItemStack(is.getType(), (loots)));
                                } 
                            }else{
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, loots));
                            }
                            b.setType(Material.AIR);
                        }else{
                            if(b.getType() != Material.BEDROCK){
                                p.getInventory().addItem(new ItemStack(b.getType(), loots));
                            }
                            b.setType(Material.AIR);
                            p.playEffect(b.getLocation(), Effect.SMOKE, 1);
                        }	
                    } 
                    }catch(Exception e){
                        return;
                    }
            }
        }else if(tier == 5){
            // The tier 5 box is 17 by 3 by 7, 357 blocks.
            for(int xPoint = -8; xPoint <=8; xPoint ++){
                for(int yPoint = -1; yPoint <=1; yPoint ++){
                    for(int zPoint = -3; zPoint <=3; zPoint ++){
                        Location loc = l.getBlock().getRelative(xPoint, yPoint, zPoint).getLocation();
                        blocks.add(loc.getBlock());
                    }
                }
            }
            
            ScriptEngineManager factory = new ScriptEngineManager();
            ScriptEngine se = factory.getEngineByName("JavaScript");
            Object result = null;
            try{
                // Example: amount 4500 gives about -4.995 + 11 = 6.005, which rounds to 6, so
                // 4500/6 = 750 picks.
                result = se.eval("-10/1001*(" + String.valueOf(amount) + "-4000)+11");
            }catch(ScriptException e){
                e.printStackTrace();
            }
            int divisor = (int) Math.round((double) result);
            for(int pick = 0; pick < amount/divisor; pick ++){
                Block b;
                try{
                    b = blocks.get(new Random().nextInt(blocks.size()));

                    if(canBuild(p, b.getLocation()) && p.getGameMode() != GameMode.CREATIVE && b.getType() != Material.BEDROCK){
                         
                        int loots =  p.getItemInHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS)/4+1;
                       
                        if(!p.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)){	
                            if(b.getType() == Material.DIAMOND_ORE){
                                p.getInventory().addItem(new ItemStack(Material.DIAMOND, (loots)));
                            }else if(b.getType() == Material.IRON_ORE){
                                p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, (loots)));	
                            }else if(b.getType() == Material.GOLD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, (loots)));	
                            }else if(b.getType() == Material.COAL_ORE){
                                p.getInventory().addItem(new ItemStack(Material.COAL, (loots)));
                            }else if(b.getType() == Material.EMERALD_ORE){
                                p.getInventory().addItem(new ItemStack(Material.EMERALD, (loots)));
                            }else if(b.getType() == Material.STONE){
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, (loots)));
                            }else if(b.getType() == Material.BEDROCK){
                            }else if(b.getType() != Material.APPLE){
                                for(ItemStack is : b.getDrops()){
                                    p.getInventory().addItem(new ItemStack(is.getType(), (loots)));
                                } 
                            }else{
                                p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, loots));
                            }
                            b.setType(Material.AIR);
                        }else{
                            if(b.getType() != Material.BEDROCK){
                                p.getInventory().addItem(new ItemStack(b.getType(), loots));
                            }
                            b.setType(Material.AIR);
                            p.playEffect(b.getLocation(), Effect.SMOKE, 1);
                        }	
                    } 
                    }catch(Exception e){
                        return;
                    }
            }
        }
    }
    
    /**
     * Runs on each block break. It gives direct-to-inventory drops for lore-less items, then
     * starts one explosion for each Explosive lore line.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e){
        Player p = e.getPlayer();
        Location l = e.getBlock().getLocation();
        
        // Only tools with no lore at all, and the empty hand, take this path. A tool with any lore,
        // explosive or not, skips the direct-to-inventory handling.
        if(p.getItemInHand().getItemMeta() == null || p.getItemInHand().getItemMeta().getLore() == null){
            
            Block b = e.getBlock();

            // WorldGuard must allow building here and the player must not be in creative mode;
            // otherwise this path changes nothing.
            if(canBuild(p, b.getLocation()) && p.getGameMode() != GameMode.CREATIVE){

                // Uses the same fortune rule as the explosion, level/4 + 1.
                int loots =  p.getItemInHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS)/4+1;
               
                if(!p.getItemInHand().containsEnchantment(Enchantment.SILK_TOUCH)){	
                    if(b.getType() == Material.DIAMOND_ORE){
                        p.getInventory().addItem(new ItemStack(Material.DIAMOND, (loots)));
                    }else if(b.getType() == Material.IRON_ORE){
                        p.getInventory().addItem(new ItemStack(Material.IRON_INGOT, (loots)));	
                    }else if(b.getType() == Material.GOLD_ORE){
                        p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, (loots)));	
                    }else if(b.getType() == Material.COAL_ORE){
                        p.getInventory().addItem(new ItemStack(Material.COAL, (loots)));
                    }else if(b.getType() == Material.EMERALD_ORE){
                        p.getInventory().addItem(new ItemStack(Material.EMERALD, (loots)));
                    }else if(b.getType() == Material.STONE){
                        p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, (loots)));
                    }else if(b.getType() == Material.BEDROCK){
                    }else if(b.getType() != Material.APPLE){
                        for(ItemStack is : b.getDrops()){
                            p.getInventory().addItem(new ItemStack(is.getType(), (loots)));
                        } 
                    }else{
                        p.getInventory().addItem(new ItemStack(Material.COBBLESTONE, loots));
                    }
                    // Bedrock is not excluded on this path, so it gives no item but is still set
                    // to air here.
                    b.setType(Material.AIR);
                }else{
                    if(b.getType() != Material.BEDROCK){
                        p.getInventory().addItem(new ItemStack(b.getType(), loots));
                    }
                    // Silk touch puts loots items of the block's own type into the inventory, and
                    // this path plays no smoke effect.
                    b.setType(Material.AIR);
                }
            }
        }
        // The lore is read again after the direct handling. An empty hand has no meta and gives
        // null, and the method returns, so this part acts only when the direct branch above did
        // not.
        List<String> lore = p.getItemInHand().getItemMeta() == null ? null : p.getItemInHand().getItemMeta().getLore();
        if(lore == null){
            return;
        }
        for(String s : lore){
            String[] args = s.split(" ");
            // Each Explosive line starts its own explosion centred on the broken block, at the
            // level parsed from the line's second word. WorldGuard is checked here at the broken
            // block, and generateExplosion checks it again for each picked block.
            if((args[0].equals("Explosive")) && (canBuild(p, l))){
                generateExplosion(e.getBlock().getLocation(), Integer.valueOf(args[1]), p);
            }
        }
    }
}
