// Stand-in for Xaero's World Map: its player tracker system manager, set up when the mod is loaded.
package xaero.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xaero.map.radar.tracker.system.IPlayerTrackerSystem;

public class WorldMap {
    public static PlayerTrackerSystemManager playerTrackerSystemManager;

    public static class PlayerTrackerSystemManager {
        public final Map<String, IPlayerTrackerSystem<?>> systems = new ConcurrentHashMap<>();

        public void register(String name, IPlayerTrackerSystem<?> system) { systems.put(name, system); }
    }
}
