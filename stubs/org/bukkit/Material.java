// Stand-in for the Minecraft server's Bukkit API: the block and item types the plug-in and the stand-in server name.
package org.bukkit;

public enum Material{
    AIR, STONE, COBBLESTONE, DIRT, BEDROCK, APPLE,
    DIAMOND_ORE, DIAMOND, IRON_ORE, IRON_INGOT, GOLD_ORE, GOLD_INGOT, COAL_ORE, COAL, EMERALD_ORE, EMERALD,
    DIAMOND_PICKAXE
}
