// Stand-in for the Minecraft server's Bukkit API: the loaded plug-ins by name, and the listeners that events go to.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager{
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public void addPlugin(String name, Plugin plugin){
        plugins.put(name, plugin);
    }

    public Plugin getPlugin(String name){
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin){
        for(Method method : listener.getClass().getMethods()){
            if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1){
                handlers.put(method, listener);
            }
        }
    }

    /** Calls each handler that takes this event; one that throws is printed and the rest still run. */
    public void callEvent(Object event){
        for(Map.Entry<Method, Listener> handler : handlers.entrySet()){
            if(handler.getKey().getParameterTypes()[0].isInstance(event)){
                try{
                    handler.getKey().invoke(handler.getValue(), event);
                }catch(InvocationTargetException e){
                    e.getCause().printStackTrace();
                }catch(IllegalAccessException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
