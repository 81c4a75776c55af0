// Stand-in for Xaero's Minimap: its rendered player tracker manager, set up when the mod is loaded.
package xaero.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xaero.hud.minimap.player.tracker.system.IRenderedPlayerTracker;

public class HudMod {
    public static HudMod INSTANCE;

    private final RenderedPlayerTrackerManager manager = new RenderedPlayerTrackerManager();

    public RenderedPlayerTrackerManager getRenderedPlayerTrackerManager() { return manager; }

    public static class RenderedPlayerTrackerManager {
        public final Map<String, IRenderedPlayerTracker<?>> systems = new ConcurrentHashMap<>();

        public void register(String name, IRenderedPlayerTracker<?> system) { systems.put(name, system); }
    }
}
