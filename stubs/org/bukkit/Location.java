// Stand-in for the Minecraft server's Bukkit API: a block position in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location{
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Location(World world, int x, int y, int z){
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX(){
        return x;
    }

    public int getBlockY(){
        return y;
    }

    public int getBlockZ(){
        return z;
    }

    public Block getBlock(){
        return world.getBlockAt(x, y, z);
    }
}
