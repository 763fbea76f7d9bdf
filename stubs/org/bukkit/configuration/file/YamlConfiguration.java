// Stand-in for the Minecraft server's Bukkit API: a YAML configuration with dotted paths, read and written through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A dotted path such as "uuid.money" names a value in nested sections. */
public class YamlConfiguration{
    private Map<String, Object> root = new LinkedHashMap<>();
    private YamlConfiguration defaults;
    private boolean copyDefaults;

    /** The values in the file, or none when there is no file yet. */
    public static YamlConfiguration loadConfiguration(File file) throws IOException{
        YamlConfiguration config = new YamlConfiguration();
        if(file.exists()){
            try(Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)){
                config.load(reader);
            }
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    public void load(Reader reader){
        Object loaded = new Yaml().load(reader);
        // A top level that is not a mapping quietly becomes an empty configuration here. Bukkit
        // accepts empty input but rejects other non-mapping documents with
        // InvalidConfigurationException.
        root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
    }

    public void load(InputStream in){
        load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public void setDefaults(YamlConfiguration defaults){
        this.defaults = defaults;
    }

    public YamlConfiguration options(){
        return this;
    }

    /** With true, a save also writes the defaults that this configuration lacks. */
    public YamlConfiguration copyDefaults(boolean value){
        copyDefaults = value;
        return this;
    }

    /**
     * Only this configuration's own values are searched, unlike Bukkit, whose get and contains
     * also fall back to the defaults.
     */
    public Object get(String path){
        Object value = root;
        for(String key : path.split("\\.")){
            if(!(value instanceof Map)){
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public boolean contains(String path){
        return get(path) != null;
    }

    /** The number at the path, else the default's, else 0. */
    public double getDouble(String path){
        return number(path).doubleValue();
    }

    public int getInt(String path){
        return number(path).intValue();
    }

    private Number number(String path){
        Object value = get(path);
        if(!(value instanceof Number) && defaults != null){
            value = defaults.get(path);
        }
        return value instanceof Number ? (Number) value : 0;
    }

    /** A null value removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value){
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for(int i = 0; i < keys.length - 1; i++){
            Object child = section.get(keys[i]);
            if(!(child instanceof Map)){
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if(value == null){
            section.remove(keys[keys.length - 1]);
        }else{
            section.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException{
        if(copyDefaults && defaults != null){
            for(Map.Entry<String, Object> entry : defaults.root.entrySet()){
                root.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try(Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)){
            new Yaml(options).dump(root, writer);
        }
    }
}
