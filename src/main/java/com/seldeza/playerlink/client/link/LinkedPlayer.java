package com.seldeza.playerlink.client.link;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

/** In-memory state for one linked player. Fields are volatile since they may
 *  be read from threads other than the one writing them. */
@Environment(EnvType.CLIENT)
public final class LinkedPlayer {
    public volatile String name;
    public volatile UUID uuid;              // resolved from the tab-list entry's GameProfile
    /**
     * Each field is volatile on its own, so a reader may see x from one update and z from the
     * next.
     */
    public volatile double x, y, z;
    public volatile boolean hasPosition = false;
    public volatile class_5321<class_1937> dimension;
    /**
     * Zero until the first position arrives.
     */
    public volatile long lastUpdateMs = 0L;

    public LinkedPlayer(String name) { this.name = name; }
}
