// Stand-in for the Minecraft server's Bukkit API: an online player of an offline-mode server, with no client behind it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender{
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * Each message sent to the player is recorded here for getMessages, which Bukkit's Player does
     * not have.
     */
    private final List<String> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private ItemStack itemInHand = new ItemStack(Material.AIR, 0);

    public Player(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public UUID getUniqueId(){
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only permissions added with addPermission count, unlike Bukkit, which also grants operators
     * and permissions whose declared default is true.
     */
    public boolean hasPermission(String permission){
        return permissions.contains(permission);
    }

    public void addPermission(String permission){
        permissions.add(permission);
    }

    public GameMode getGameMode(){
        return gameMode;
    }

    public void setGameMode(GameMode gameMode){
        this.gameMode = gameMode;
    }

    public ItemStack getItemInHand(){
        return itemInHand;
    }

    public void setItemInHand(ItemStack item){
        itemInHand = item;
    }

    public PlayerInventory getInventory(){
        return inventory;
    }

    /** Draws nothing: there is no client to show the effect. */
    public void playEffect(Location location, Effect effect, int data){
    }

    @Override
    public void sendMessage(String message){
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public List<String> getMessages(){
        return messages;
    }
}
