// Stand-in for the Minecraft server's Bukkit API: the lore of an item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class ItemMeta{
    private List<String> lore;

    public boolean hasLore(){
        return lore != null;
    }

    /** A copy, or null when the item has no lore. */
    public List<String> getLore(){
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore){
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }
}
