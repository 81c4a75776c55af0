// Stand-in for Fabric API's HudElementRegistry: HUD elements drawn in the order they were added.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {}

    public static void addLast(class_2960 id, HudElement element) { ELEMENTS.add(element); }

    /** Draws every element; the game calls this once a frame. */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (HudElement e : ELEMENTS) e.render(context, tickCounter);
    }
}
