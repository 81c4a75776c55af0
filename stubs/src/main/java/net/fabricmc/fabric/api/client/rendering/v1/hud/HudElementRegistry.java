// Stand-in for Fabric API's HudElementRegistry: HUD elements drawn in the order they were added.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final AtomicInteger ORDER = new AtomicInteger();
    private static final Map<Integer, HudElement> ELEMENTS = new ConcurrentSkipListMap<>();

    private HudElementRegistry() {}

    public static void addLast(class_2960 id, HudElement element) { ELEMENTS.put(ORDER.incrementAndGet(), element); }

    /** Draws every element; the game calls this once a frame. */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (HudElement e : ELEMENTS.values()) e.render(context, tickCounter);
    }
}
