/*
 * Keeps one LinkedPlayer per player name in a concurrent map keyed by the lower-cased name.
 * LinkManager creates entries when a link forms or a position arrives, removes them on unlink or
 * END, and clears them on disconnect. snapshotForXaero filters those entries down to the players
 * that can be drawn in the local player's current dimension.
 */
package com.seldeza.playerlink.client.link;

import com.seldeza.playerlink.client.Config;
import com.seldeza.playerlink.client.ConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;

/** Concurrent store of link state. Keyed by lower-cased name so the same
 *  player resolves to the same entry regardless of casing. */
@Environment(EnvType.CLIENT)
public final class LinkStore {
    private LinkStore() {}

    private static final Map<String, LinkedPlayer> byName = new ConcurrentHashMap<>();

    public static LinkedPlayer getOrCreate(String name) {
        // The name must be non-null. The entry keeps the casing given on its first creation, and
        // computeIfAbsent makes concurrent callers share one instance.
        return byName.computeIfAbsent(name.toLowerCase(), k -> new LinkedPlayer(name));
    }

    public static LinkedPlayer get(String name) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    public static void remove(String name) {
        if (name != null) byName.remove(name.toLowerCase());
    }

    public static void clear() { byName.clear(); }

    public static Collection<LinkedPlayer> all() { return byName.values(); }

    public static boolean isStale(LinkedPlayer p) {
        // An entry that has never received a position has lastUpdateMs 0, so it reads as stale.
        return System.currentTimeMillis() - p.lastUpdateMs > ConfigManager.get().staleMs;
    }

    /** Linked players with a known position and UUID in the current dimension,
     *  excluding the local player. */
    public static Iterator<LinkedPlayer> snapshotForXaero() {
        Config cfg = ConfigManager.get();
        if (!cfg.enabled || byName.isEmpty()) return Collections.emptyIterator();

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return Collections.emptyIterator();
        class_5321<class_1937> dim = mc.field_1687.method_27983();
        UUID self = mc.field_1724.method_5667();

        // Copying into a list means the returned iterator does not track later changes to the map.
        List<LinkedPlayer> out = new ArrayList<>(byName.size());
        for (LinkedPlayer p : byName.values()) {
            if (!p.hasPosition || p.uuid == null) continue;       // need a resolved UUID
            if (p.uuid.equals(self)) continue;
            // A dimension that failed to parse is stored as null, so that player is left out here.
            if (p.dimension == null || !p.dimension.equals(dim)) continue;
            out.add(p);
        }
        return out.iterator();
    }
}
