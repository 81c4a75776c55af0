/*
 * Tries, on each client tick that calls tickRegister, to attach PlayerLink's tracked players to
 * Xaero's World Map and Minimap, each handled on its own. An attempt looks up that mod's tracker
 * manager by reflection, builds a system proxy and a reader proxy that share one handler, and
 * registers the system under a fixed key. The static done flags and the shared attempt counter
 * decide whether a later tick still does any work. Once registered, Xaero calls into the handler,
 * which answers by method name from LinkStore and from the LinkedPlayer it is given.
 */
package com.seldeza.playerlink.client.xaero;

import com.seldeza.playerlink.client.ConfigManager;
import com.seldeza.playerlink.client.PlayerLinkClient;
import com.seldeza.playerlink.client.link.LinkStore;
import com.seldeza.playerlink.client.link.LinkedPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Registers PlayerLink with Xaero's World Map / Minimap player tracker APIs via reflection, so
 * PlayerLink never needs Xaero on its compile classpath. Uses JDK dynamic proxies over the interfaces:
 *
 * <pre>
 *   // World Map
 *   xaero.map.WorldMap.playerTrackerSystemManager
 *         .register(&lt;key&gt;, IPlayerTrackerSystem)
 *   // Minimap
 *   HudMod.INSTANCE.getRenderedPlayerTrackerManager()
 *         .register(&lt;key&gt;, IRenderedPlayerTracker)
 * </pre>
 *
 * Registration is retried on each {@link #tickRegister()} call until the managers exist, up to
 * {@code MAX_ATTEMPTS} times. Tracked positions are read from the streamed {@link LinkedPlayer} fields
 * ({@code uuid}, {@code x}, {@code y}, {@code z}, {@code dimension}).
 */
@Environment(EnvType.CLIENT)
public final class XaeroTrackerBridge {

    /**
     * Both managers get the same registration key.
     */
    private static final String KEY = "playerlink";

    /**
     * A flag becomes true after a successful registration, when the mod is absent, or after an
     * exception, so it means "stop trying" and not always "registered".
     */
    private static boolean worldMapDone;
    private static boolean minimapDone;
    /**
     * One counter serves both targets, so a pending target gets at most 150 calls in total,
     * whichever target is still pending.
     */
    private static int attempts;
    private static final int MAX_ATTEMPTS = 150;

    private XaeroTrackerBridge() {
    }

    public static void tickRegister() {
        if (worldMapDone && minimapDone) {
            return;
        }
        // A target still pending at the limit stays unregistered, and nothing further is logged.
        if (attempts >= MAX_ATTEMPTS) {
            return;
        }
        attempts++;
        // Each target is retried on its own, so a pending Minimap does not stop once the World Map
        // has succeeded, and the reverse.
        if (!worldMapDone) {
            worldMapDone = tryRegisterWorldMap();
        }
        if (!minimapDone) {
            minimapDone = tryRegisterMinimap();
        }
    }

    private static boolean tryRegisterWorldMap() {
        if (!FabricLoader.getInstance().isModLoaded("xaeroworldmap")) {
            return true; // not installed; nothing to do
        }
        try {
            // A static field read with a null receiver; null means the World Map has not built its
            // manager yet, so false asks for another try on a later tick.
            Object manager = Class.forName("xaero.map.WorldMap").getField("playerTrackerSystemManager").get(null);
            if (manager == null) {
                return false; // not built yet
            }
            boolean ok = register(
                    manager,
                    "xaero.map.radar.tracker.system.IPlayerTrackerSystem",
                    "xaero.map.radar.tracker.system.ITrackedPlayerReader",
                    () -> ConfigManager.get().worldMapHeads
            );
            if (ok) {
                PlayerLinkClient.LOGGER.info("Registered with Xaero's World Map");
            }
            return ok;
        } catch (Throwable t) {
            PlayerLinkClient.LOGGER.warn("Xaero World Map registration failed: {}", t.toString());
            return true; // give up; do not retry forever
        }
    }

    private static boolean tryRegisterMinimap() {
        if (!FabricLoader.getInstance().isModLoaded("xaerominimap")) {
            return true;
        }
        try {
            Object hudMod = Class.forName("xaero.common.HudMod").getField("INSTANCE").get(null);
            if (hudMod == null) {
                return false;
            }
            // The getter is looked up on the instance's runtime class and invoked reflectively; a
            // null result is retried later.
            Object manager = hudMod.getClass().getMethod("getRenderedPlayerTrackerManager").invoke(hudMod);
            if (manager == null) {
                return false;
            }
            boolean ok = register(
                    manager,
                    "xaero.hud.minimap.player.tracker.system.IRenderedPlayerTracker",
                    "xaero.hud.minimap.player.tracker.system.ITrackedPlayerReader",
                    () -> ConfigManager.get().minimapHeads
            );
            if (ok) {
                PlayerLinkClient.LOGGER.info("Registered with Xaero's Minimap");
            }
            return ok;
        } catch (Throwable t) {
            PlayerLinkClient.LOGGER.warn("Xaero Minimap registration failed: {}", t.toString());
            return true;
        }
    }

    private static boolean register(Object manager, String systemIfaceName, String readerIfaceName,
                                    BooleanSupplier targetEnabled) throws Exception {
        // The interfaces are resolved through the manager's own class loader, and the proxies are
        // defined there. This lets the proxy types match the parameter type that Xaero's register
        // method expects.
        ClassLoader loader = manager.getClass().getClassLoader();
        Class<?> systemIface = Class.forName(systemIfaceName, true, loader);
        Class<?> readerIface = Class.forName(readerIfaceName, true, loader);

        // The handler's reader field is set before the system proxy exists, so any getReader call
        // returns the reader proxy and not null.
        TrackerHandler handler = new TrackerHandler(targetEnabled);
        Object reader = Proxy.newProxyInstance(loader, new Class<?>[]{readerIface}, handler);
        handler.reader = reader;
        Object system = Proxy.newProxyInstance(loader, new Class<?>[]{systemIface}, handler);

        // The register method is found by its exact parameter types, String and the resolved
        // system interface.
        manager.getClass().getMethod("register", String.class, systemIface)
                .invoke(manager, KEY, system);
        return true;
    }

    @Environment(EnvType.CLIENT)
    private static final class TrackerHandler implements InvocationHandler {
        final BooleanSupplier targetEnabled;
        Object reader;

        TrackerHandler(BooleanSupplier targetEnabled) {
            this.targetEnabled = targetEnabled;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Dispatch uses the method name only, so the same name gets the same answer on either
            // proxy.
            switch (method.getName()) {
                // system
                case "getReader":
                    return reader;
                // reader
                case "getTrackedPlayerIterator":
                    // The config flag is read on every iteration request, so switching it off
                    // takes effect at once by handing Xaero an empty iterator.
                    return targetEnabled.getAsBoolean()
                            ? LinkStore.snapshotForXaero()
                            : Collections.emptyIterator();
                // player getters (all take the LinkedPlayer as the single arg)
                case "getId":
                    // Each getter casts its single argument to LinkedPlayer. Any other argument
                    // type throws ClassCastException.
                    return ((LinkedPlayer) args[0]).uuid;
                case "getX":
                    // Primitive fields are boxed here, and the proxy machinery unboxes them to the
                    // interface's return type.
                    return ((LinkedPlayer) args[0]).x;
                case "getY":
                    return ((LinkedPlayer) args[0]).y;
                case "getZ":
                    return ((LinkedPlayer) args[0]).z;
                case "getDimension":
                    return ((LinkedPlayer) args[0]).dimension;
                // Object methods
                case "equals":
                    // Identity equality, consistent with the identityHashCode below.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "PlayerLinkTracker";
                default:
                    // Any unlisted interface method throws this unchecked exception back to the
                    // caller.
                    throw new UnsupportedOperationException("PlayerLink proxy: " + method.getName());
            }
        }
    }
}
