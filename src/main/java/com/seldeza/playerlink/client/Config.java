/*
 * Holds every client setting as a public mutable field with its default, which ConfigManager saves
 * to JSON and also reads or writes by field name through reflection, so each public field here is
 * a config key. copy() builds a separate instance whose lists and map are new containers, so
 * adding to or removing from a copy's collections leaves the original unchanged.
 */
package com.seldeza.playerlink.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side config. Persisted as playerlink.json in the config directory.
 */
@Environment(EnvType.CLIENT)
public class Config {
    public boolean enabled = true;
    public boolean debugLogging = false;
    public String whisperCommand = "msg";

    public int posIntervalMs = 3000;
    public double posMinMoveBlocks = 1.0;
    public int heartbeatMs = 8000;
    public boolean encryptPositions = true;

    /**
     * ConfigManager.setField can replace this list from a comma-separated string, but not the
     * linkKeys map below, because its converter handles only scalars, String and List.
     */
    public List<String> linkedPlayers = new ArrayList<>();
    /** linked username -> link key */
    public Map<String, String> linkKeys = new HashMap<>();

    public boolean autoAccept = false;
    public List<String> autoAcceptList = new ArrayList<>();

    public int staleMs = 20000;

    public boolean worldMapHeads = true;
    public boolean minimapHeads = true;

    public boolean hudEnabled = true;
    public int hudX = 4;
    public int hudY = 4;
    public boolean hudShowDistance = true;
    public boolean hudShowDirection = true;
    public boolean hudShowStale = true;

    public boolean soundOnRequest = true;
    public boolean soundOnLink = true;
    public boolean translucentUI = false;

    /**
     * Each field is assigned by hand, so a field added to this class must also be added here, or
     * copies will carry its default instead of the current value.
     */
    public Config copy() {
        Config c = new Config();
        c.enabled = enabled;
        c.debugLogging = debugLogging;
        c.whisperCommand = whisperCommand;
        c.posIntervalMs = posIntervalMs;
        c.posMinMoveBlocks = posMinMoveBlocks;
        c.heartbeatMs = heartbeatMs;
        c.encryptPositions = encryptPositions;
        c.linkedPlayers = new ArrayList<>(linkedPlayers);
        c.linkKeys = new HashMap<>(linkKeys);
        c.autoAccept = autoAccept;
        c.autoAcceptList = new ArrayList<>(autoAcceptList);
        c.staleMs = staleMs;
        c.worldMapHeads = worldMapHeads;
        c.minimapHeads = minimapHeads;
        c.hudEnabled = hudEnabled;
        c.hudX = hudX;
        c.hudY = hudY;
        c.hudShowDistance = hudShowDistance;
        c.hudShowDirection = hudShowDirection;
        c.hudShowStale = hudShowStale;
        c.soundOnRequest = soundOnRequest;
        c.soundOnLink = soundOnLink;
        c.translucentUI = translucentUI;
        return c;
    }
}
