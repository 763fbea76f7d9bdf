// Stand-in for the Minecraft server's Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin{
}
