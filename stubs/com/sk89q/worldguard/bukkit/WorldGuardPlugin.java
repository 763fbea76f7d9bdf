// Stand-in for WorldGuard: protected regions, each a box of blocks with the names of its members.
package com.sk89q.worldguard.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin{
    private final List<int[]> boxes = new ArrayList<>();
    private final List<Collection<String>> members = new ArrayList<>();

    /** Protects the box between the two corners; only the members may build in it. */
    public void addRegion(int x1, int y1, int z1, int x2, int y2, int z2, Collection<String> memberNames){
        boxes.add(new int[]{Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2), Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)});
        members.add(memberNames);
    }

    /** False inside a region the player is not a member of, true elsewhere. */
    public boolean canBuild(Player p, Location l){
        int[] at = {l.getBlockX(), l.getBlockY(), l.getBlockZ()};
        for(int r = 0; r < boxes.size(); r++){
            int[] box = boxes.get(r);
            boolean inside = true;
            for(int axis = 0; axis < 3; axis++){
                inside &= box[axis] <= at[axis] && at[axis] <= box[axis + 3];
            }
            if(inside && !members.get(r).contains(p.getName())){
                return false;
            }
        }
        return true;
    }
}
