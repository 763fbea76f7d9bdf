package me.prinolia.InventoryDrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the plug-in in the stand-in server, loaded from plugin.yml into a temporary plugins folder. */
class InventoryDropsTest{
    /**
     * JUnit gives every test its own new folder, so a config.yml written by one test is never seen
     * by the next.
     */
    @TempDir
    Path plugins;
    private Server server;
    private Player steve;

    @BeforeEach
    void start() throws Exception{
        // The constructor also makes this server the one Bukkit.getServer returns.
        server = new Server(plugins.toFile());
        server.start();
        // Joining fires PlayerJoinEvent, so by the time a test starts the plug-in has already
        // reacted to Steve; joinMovesTheNameBalanceToTheUuid shows a zero balance saved under his
        // UUID.
        steve = server.join("Steve");
    }

    private Main plugin(){
        // Start creates the instance from plugin.yml's main class, so this cast holds only while
        // that class is Main.
        return (Main) server.getPluginManager().getPlugin("InventoryDrops");
    }

    private Path configFile(){
        // Start gives the plug-in the folder plugins/<name from plugin.yml>, so this path assumes
        // that name is InventoryDrops.
        return plugins.resolve("InventoryDrops/config.yml");
    }

    private String config() throws IOException{
        return new String(Files.readAllBytes(configFile()), StandardCharsets.UTF_8);
    }

    /** The messages the sender gets for one typed command. */
    private List<String> type(Player p, String line){
        // The player's message list keeps every message since joining, so it is cleared first. The
        // returned list is that same live list, and the next type call empties it, so read each
        // result before typing again.
        p.getMessages().clear();
        server.dispatchCommand(p, line);
        return p.getMessages();
    }

    private void lore(String line){
        // The meta is changed and then set back on the item, because only setItemMeta stores it on
        // the stack.
        ItemMeta meta = steve.getItemInHand().getItemMeta();
        meta.setLore(Collections.singletonList(line));
        steve.getItemInHand().setItemMeta(meta);
    }

    @Test
    void enableWritesDefaultsAndDisableSaves() throws Exception{
        assertTrue(config().contains("Explosivecost: 100"));
        assertTrue(config().contains("max-explosive: 5000"));
        // With the file gone, only onDisable during stop can bring back the default keys checked
        // next.
        Files.delete(configFile());
        server.stop();
        assertTrue(config().contains("Explosivecost: 100"));
    }

    @Test
    void buyAddsALevelForItsCost(){
        server.runLine("perm Steve inventorydrops.explosive.buy");
        server.runLine("hold Steve DIAMOND_PICKAXE");
        // 250 points at the default cost of 100 per level pays for two levels: 250 - 100 - 100 =
        // 50, and the lore goes from Explosive 1 to Explosive 2.
        plugin().setBalance(steve, 250);
        assertEquals(Arrays.asList(ChatColor.GREEN + "Successfully bought 1 explosive levels"), type(steve, "/explosive buy"));
        assertEquals(Arrays.asList("Explosive 1"), steve.getItemInHand().getItemMeta().getLore());
        type(steve, "/explosive buy");
        assertEquals(Arrays.asList("Explosive 2"), steve.getItemInHand().getItemMeta().getLore());
        assertEquals(50, plugin().getBalance(steve));
    }

    @Test
    void buyRefusedWithoutPointsAndAtTheMaximum(){
        server.runLine("perm Steve inventorydrops.explosive.buy");
        server.runLine("hold Steve DIAMOND_PICKAXE");
        // 99 is one short of the default cost of 100, so the buy is refused and the item keeps no
        // lore.
        plugin().setBalance(steve, 99);
        assertEquals(ChatColor.RED + "Not enough points!", type(steve, "/explosive buy").get(0));
        assertNull(steve.getItemInHand().getItemMeta().getLore());
        plugin().setBalance(steve, 500);
        // At the default max-explosive of 5000 the buy is refused before any points are taken, so
        // the balance stays at 500.
        lore("Explosive 5000");
        assertEquals(ChatColor.GREEN + "You have reached the maximum level of explosive!", type(steve, "/explosive buy").get(0));
        assertEquals(Arrays.asList("Explosive 5000"), steve.getItemInHand().getItemMeta().getLore());
        assertEquals(500, plugin().getBalance(steve));
    }

    @Test
    void explosiveAnswersEveryOtherLine(){
        // Permission is checked before the arguments, since "buy" is a valid argument here.
        assertEquals(ChatColor.RED + "You do not have permission to use that command!", type(steve, "/explosive buy").get(0));
        server.runLine("perm Steve inventorydrops.explosive.buy");
        // No argument gives two lines; the second is plugin.yml's usage with <command> replaced,
        // sent by the server because onCommand returned false.
        assertEquals(Arrays.asList(ChatColor.GREEN + "Usage: /explosive buy", "/explosive buy"), type(steve, "/explosive"));
        assertEquals(ChatColor.RED + "Wrong syntax!", type(steve, "/explosive sell").get(0));
        assertEquals(ChatColor.RED + "Too many arguments!", type(steve, "/explosive buy buy").get(0));
        List<String> console = new ArrayList<>();
        // A lambda serves as a CommandSender that is not a Player, standing for the console.
        server.dispatchCommand(console::add, "/explosive buy");
        assertEquals(ChatColor.DARK_RED + "This command can only be done by a player!", console.get(0));
    }

    @Test
    void epointsShowsBalanceHelpAndUsages(){
        server.runLine("perm Steve inventorydrops.points");
        plugin().setBalance(steve, 7);
        // Balances are stored as doubles, so a balance of 7 prints as 7.0.
        assertEquals(Arrays.asList(ChatColor.GREEN + "You have 7.0 points!"), type(steve, "/epoints"));
        // enchantmentpoints reaches the same command through plugin.yml's aliases.
        assertEquals(Arrays.asList(ChatColor.GREEN + "You have 7.0 points!"), type(steve, "/enchantmentpoints"));
        List<String> help = type(steve, "/epoints help");
        assertEquals(4, help.size());
        assertEquals(ChatColor.GREEN + "3) Usage: /epoints remove <name> <amount>", help.get(2));
        assertEquals(ChatColor.GREEN + "Usage: /epoints add <name> <amount>", type(steve, "/epoints add Steve").get(0));
        assertEquals(ChatColor.GREEN + "Usage: /epoints remove <name> <amount>", type(steve, "/epoints remove").get(0));
    }

    @Test
    void epointsAddAndRemoveChangeTheSavedBalance() throws Exception{
        Player admin = server.join("Admin");
        server.runLine("perm Admin inventorydrops.points");
        // The lower-case name works because Server.getPlayer ignores case. Holding only
        // inventorydrops.points is not enough to add points.
        assertEquals(ChatColor.RED + "You do not have permission to do that!", type(admin, "/epoints add steve 30").get(0));
        server.runLine("perm Admin inventorydrops.points.add");
        server.runLine("perm Admin inventorydrops.points.remove");
        type(admin, "/epoints add steve 30");
        assertEquals(ChatColor.GREEN + "30 added!", steve.getMessages().get(0));
        // Removing 40 from a balance of 30 is refused, so the balance stays 30; removing 10 then
        // gives 20.
        assertEquals(ChatColor.RED + "Wrong transaction!", type(admin, "/epoints remove Steve 40").get(0));
        assertEquals(30, plugin().getBalance(steve));
        type(admin, "/epoints remove Steve 10");
        assertEquals(20, plugin().getBalance(steve));
        // The expected text is a block-style YAML section: the UUID key, then money indented by
        // two spaces.
        assertTrue(config().contains(steve.getUniqueId() + ":\n  money: 20.0"));
    }

    @Test
    void reloadReadsThePriceFromDisk() throws Exception{
        server.runLine("perm Steve inventorydrops.explosive.buy");
        server.runLine("hold Steve DIAMOND_PICKAXE");
        plugin().setBalance(steve, 10);
        // The price on disk becomes 4, but it takes effect only after the reload below.
        Files.write(configFile(), config().replace("Explosivecost: 100", "Explosivecost: 4").getBytes(StandardCharsets.UTF_8));
        assertEquals(ChatColor.RED + "You do not have permission to use that command!", type(steve, "/rldinventorydrops").get(0));
        server.runLine("perm Steve inventorydrops.reload");
        assertEquals(ChatColor.GREEN + "Config reloaded", type(steve, "/rldinventorydrops").get(0));
        type(steve, "/explosive buy");
        // After the reload the cost is 4, so 10 - 4 = 6.
        assertEquals(6, plugin().getBalance(steve));
        Files.write(configFile(), config().replace("Explosivecost: 4", "Explosivecost: 1").getBytes(StandardCharsets.UTF_8));
        List<String> console = new ArrayList<>();
        // The console reloads without a slash and without any permission, and the next buy then
        // costs 1, so 6 - 1 = 5.
        server.dispatchCommand(console::add, "rldinventorydrops");
        assertEquals(ChatColor.GREEN + "Config reloaded", console.get(0));
        type(steve, "/explosive buy");
        assertEquals(5, plugin().getBalance(steve));
    }

    @Test
    void joinMovesTheNameBalanceToTheUuid() throws Exception{
        assertTrue(config().contains(steve.getUniqueId() + ":\n  money: 0.0"));
        // Alex has 50 under his plain name and 10 under his UUID before he joins.
        plugin().getConfig().set("Alex.money", 50);
        // This Player is never joined; it only yields Alex's UUID, which is derived from the name
        // alone.
        plugin().getConfig().set(new Player("Alex").getUniqueId() + ".money", 10);
        Player alex = server.join("Alex");
        // On join the two balances are summed, 50 + 10 = 60, the name key is removed and the sum
        // is saved under the UUID.
        assertEquals(60, plugin().getBalance(alex));
        assertFalse(plugin().getConfig().contains("Alex"));
        assertTrue(config().contains(alex.getUniqueId() + ":\n  money: 60.0"));
    }

    /** What breaking one block at 0 0 0 with the tool in the hold line puts into the inventory. */
    private Map<Material, Integer> breakWith(String tool, Material block){
        // The contents map is cleared in place, so each call returns only what its own break
        // added.
        steve.getInventory().getContents().clear();
        server.runLine("hold Steve " + tool);
        server.getWorld().setTypeAt(0, 0, 0, block);
        server.runLine("break Steve 0 0 0");
        return steve.getInventory().getContents();
    }

    @Test
    void plainToolSendsDropsToTheInventory(){
        // Server.breakBlock only prints ground drops, so everything in the inventory here was put
        // there by the plug-in.
        assertEquals(Collections.singletonMap(Material.DIAMOND, 1), breakWith("DIAMOND_PICKAXE", Material.DIAMOND_ORE));
        assertEquals(Collections.singletonMap(Material.COBBLESTONE, 1), breakWith("DIAMOND_PICKAXE", Material.STONE));
        assertEquals(Collections.singletonMap(Material.DIRT, 1), breakWith("DIAMOND_PICKAXE", Material.DIRT));
        // Fortune level 4 on diamond ore gives exactly 2 diamonds in this test.
        assertEquals(Collections.singletonMap(Material.DIAMOND, 2), breakWith("DIAMOND_PICKAXE LOOT_BONUS_BLOCKS 4", Material.DIAMOND_ORE));
        assertEquals(Collections.singletonMap(Material.DIAMOND_ORE, 1), breakWith("DIAMOND_PICKAXE SILK_TOUCH 1", Material.DIAMOND_ORE));
        // An empty hand, AIR, still sends the dirt to the inventory.
        assertEquals(Collections.singletonMap(Material.DIRT, 1), breakWith("AIR", Material.DIRT));
        assertTrue(breakWith("DIAMOND_PICKAXE", Material.BEDROCK).isEmpty());
        // The broken block ends up AIR whether or not anything dropped, as the bedrock break just
        // before shows.
        assertEquals(Material.AIR, server.getWorld().getTypeAt(0, 0, 0));
    }

    @Test
    void plainToolGivesNothingInCreativeOrARegion(){
        server.runLine("gamemode Steve CREATIVE");
        assertTrue(breakWith("DIAMOND_PICKAXE", Material.DIAMOND_ORE).isEmpty());
        server.runLine("gamemode Steve SURVIVAL");
        // The region covers 0 0 0 and lists only Alex, so Steve may not build there and gets
        // nothing.
        server.runLine("region 0 0 0 1 1 1 Alex");
        assertTrue(breakWith("DIAMOND_PICKAXE", Material.DIAMOND_ORE).isEmpty());
    }

    @Test
    void explosiveToolMinesTheBoxAroundTheBlock(){
        // A 13 by 7 by 13 stone block is filled around the origin, and a region with no members
        // blocks Steve from every x of 2 or more.
        server.runLine("fill -6 -3 -6 6 3 6 STONE");
        server.runLine("region 2 -3 -6 6 3 6");
        server.runLine("hold Steve DIAMOND_PICKAXE");
        lore("Explosive 400");
        server.runLine("break Steve 0 0 0");
        int cobblestone = steve.getInventory().getContents().getOrDefault(Material.COBBLESTONE, 0);
        assertTrue(cobblestone >= 1 && cobblestone <= 21, cobblestone + " cobblestone");
        World world = server.getWorld();
        for(int x = -6; x <= 6; x++){
            for(int y = -3; y <= 3; y++){
                for(int z = -6; z <= 6; z++){
                    // The box the explosion may mine is x -3 to 1, y -1 to 1 and z -2 to 2. Its x
                    // side is cut at 1 because the region begins at x 2. Every block outside it
                    // must still be stone.
                    boolean inBox = Math.abs(x) <= 3 && Math.abs(y) <= 1 && Math.abs(z) <= 2 && x < 2;
                    if(!inBox){
                        assertEquals(Material.STONE, world.getTypeAt(x, y, z), x + " " + y + " " + z);
                    }
                }
            }
        }
        // The same box is refilled with bedrock. Only the block broken at the origin may become
        // AIR, and the server's own breakBlock turns it to AIR.
        server.runLine("fill -3 -1 -2 1 1 2 BEDROCK");
        server.runLine("break Steve 0 0 0");
        for(int x = -3; x <= 1; x++){
            for(int y = -1; y <= 1; y++){
                for(int z = -2; z <= 2; z++){
                    assertEquals(x == 0 && y == 0 && z == 0 ? Material.AIR : Material.BEDROCK, world.getTypeAt(x, y, z), x + " " + y + " " + z);
                }
            }
        }
    }

    @Test
    void balanceCallsAreSaved() throws Exception{
        Main plugin = plugin();
        // setBalance saves at once, so the file already holds 42.0 without a stop.
        plugin.setBalance(steve, 42);
        assertEquals(42, plugin.getBalance(steve));
        assertTrue(config().contains(steve.getUniqueId() + ":\n  money: 42.0"));
    }
}
