// Stand-in for the Minecraft server's Bukkit API: the block at one position of a world.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block{
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z){
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType(){
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type){
        world.setTypeAt(x, y, z, type);
    }

    public Block getRelative(int dx, int dy, int dz){
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public Location getLocation(){
        return new Location(world, x, y, z);
    }

    /** The block itself as one item; nothing for AIR. */
    public Collection<ItemStack> getDrops(){
        Collection<ItemStack> drops = new ArrayList<>();
        if(getType() != Material.AIR){
            drops.add(new ItemStack(getType(), 1));
        }
        return drops;
    }
}
