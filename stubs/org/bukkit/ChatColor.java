// Stand-in for the Minecraft server's Bukkit API: the colour codes a chat message starts with.
package org.bukkit;

public enum ChatColor{
    GREEN('a'), RED('c'), DARK_RED('4');

    private final char code;

    ChatColor(char code){
        this.code = code;
    }

    @Override
    public String toString(){
        return "\u00a7" + code;
    }
}
