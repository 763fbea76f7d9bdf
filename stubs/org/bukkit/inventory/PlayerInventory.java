// Stand-in for the Minecraft server's Bukkit API: a player's inventory, kept as an amount per Material.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

public class PlayerInventory{
    private final Map<Material, Integer> contents = new EnumMap<>(Material.class);

    public void addItem(ItemStack... items){
        for(ItemStack item : items){
            contents.merge(item.getType(), item.getAmount(), Integer::sum);
        }
    }

    public Map<Material, Integer> getContents(){
        return contents;
    }
}
