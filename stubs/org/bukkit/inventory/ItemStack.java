// Stand-in for the Minecraft server's Bukkit API: a stack of items with enchantments and lore.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack{
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);
    private List<String> lore;

    public ItemStack(Material type, int amount){
        this.type = type;
        this.amount = amount;
    }

    public Material getType(){
        return type;
    }

    public int getAmount(){
        return amount;
    }

    /** A copy: changes reach the stack only through setItemMeta. AIR, the empty hand, has none: null. */
    public ItemMeta getItemMeta(){
        if(type == Material.AIR){
            return null;
        }
        ItemMeta meta = new ItemMeta();
        meta.setLore(lore);
        return meta;
    }

    public void setItemMeta(ItemMeta meta){
        lore = meta.getLore();
    }

    public Map<Enchantment, Integer> getEnchantments(){
        return enchantments;
    }

    public int getEnchantmentLevel(Enchantment enchantment){
        Integer level = enchantments.get(enchantment);
        return level == null ? 0 : level;
    }

    public boolean containsEnchantment(Enchantment enchantment){
        return enchantments.containsKey(enchantment);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level){
        enchantments.put(enchantment, level);
    }
}
