/*
 * Keeps the one shared Config in memory, loads it from playerlink.json in the Fabric config
 * directory and writes it back as pretty-printed JSON. init() must run first because load() and
 * save() both use configPath. apply(), setField() and load()'s fallback write the file at once.
 * get() returns the live object, so direct edits to it reach the file only when save() runs.
 * Settings can also be read or written by field name: setField and getField find the public field
 * reflectively and convert text input to its type.
 */
package com.seldeza.playerlink.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until init() runs, so load() and save() must not be called before then.
     */
    private static Path configPath;
    /**
     * Starts as defaults, so get() returns a usable object even before init().
     */
    private static Config current = new Config();

    private ConfigManager() {}

    public static Config get() { return current; }
    /**
     * Stores the given object itself, not a copy, and writes it to disk.
     */
    public static void apply(Config next) { current = next; save(); }
    public static Path path() { return configPath; }

    public static void init() {
        configPath = FabricLoader.getInstance().getConfigDir().resolve("playerlink.json");
        load();
    }

    /**
     * Falls through to defaults if the file is missing, parses to null or throws while reading,
     * and then overwrites the file with those defaults.
     */
    public static void load() {
        try {
            if (Files.exists(configPath)) {
                String json = Files.readString(configPath);
                Config loaded = GSON.fromJson(json, Config.class);
                if (loaded != null) {
                    current = loaded;
                    // An explicit null in the JSON would leave these collections null, so they are
                    // replaced with empty ones and callers need no null checks.
                    if (current.linkedPlayers == null) current.linkedPlayers = new ArrayList<>();
                    if (current.autoAcceptList == null) current.autoAcceptList = new ArrayList<>();
                    if (current.linkKeys == null) current.linkKeys = new HashMap<>();
                    return;
                }
            }
        } catch (Exception e) {
            PlayerLinkClient.LOGGER.warn("Failed to load config, using defaults: {}", e.getMessage());
        }
        current = new Config();
        save();
    }

    /**
     * Only IOException is caught and logged, and the in-memory settings stay as they are.
     */
    public static void save() {
        try {
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, GSON.toJson(current));
        } catch (IOException e) {
            PlayerLinkClient.LOGGER.warn("Failed to save config: {}", e.getMessage());
        }
    }

    // --- generic field access by name ---
    public static String setField(String key, String rawValue) {
        // Needs an exact public field name. For example, setField("hudX", "12") stores 12, saves
        // and returns "12". An unknown key returns null. Unparsable input such as "abc" for an int
        // is rethrown as a RuntimeException before anything is saved.
        try {
            Field f = Config.class.getField(key);
            Object converted = convert(f.getType(), rawValue);
            f.set(current, converted);
            save();
            return String.valueOf(converted);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to set " + key + ": " + e.getMessage(), e);
        }
    }

    public static String getField(String key) {
        try {
            Field f = Config.class.getField(key);
            // Lists print in bracket form, for example "[a, b]".
            return String.valueOf(f.get(current));
        } catch (NoSuchFieldException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static List<String> listKeys() {
        List<String> out = new ArrayList<>();
        // Every public field of Config is listed, sorted alphabetically.
        for (Field f : Config.class.getFields()) out.add(f.getName());
        Collections.sort(out);
        return out;
    }

    private static Object convert(Class<?> type, String v) {
        // Boolean.parseBoolean gives false for any text other than "true" in any letter case.
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(v);
        if (type == int.class || type == Integer.class) return Integer.parseInt(v);
        if (type == long.class || type == Long.class) return Long.parseLong(v);
        if (type == double.class || type == Double.class) return Double.parseDouble(v);
        if (type == float.class || type == Float.class) return Float.parseFloat(v);
        if (type == String.class) return v;
        // "a, b ,c" becomes [a, b, c]; blank input gives an empty list; duplicates are kept. Map
        // fields fall through to the exception below.
        if (List.class.isAssignableFrom(type)) {
            List<String> list = new ArrayList<>();
            if (!v.isBlank()) {
                for (String s : v.split(",")) list.add(s.trim());
            }
            return list;
        }
        throw new IllegalArgumentException("Unsupported config type: " + type.getSimpleName());
    }
}
