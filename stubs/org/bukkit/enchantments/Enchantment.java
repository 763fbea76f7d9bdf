// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.enchantments;

public enum Enchantment{
    LOOT_BONUS_BLOCKS, SILK_TOUCH
}
