// Stand-in for the Minecraft server's Bukkit API: one world of block types by coordinates, AIR where nothing was set.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World{
    private final Map<List<Integer>, Material> types = new HashMap<>();

    public Block getBlockAt(int x, int y, int z){
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z){
        Material type = types.get(Arrays.asList(x, y, z));
        return type == null ? Material.AIR : type;
    }

    public void setTypeAt(int x, int y, int z, Material type){
        types.put(Arrays.asList(x, y, z), type);
    }
}
