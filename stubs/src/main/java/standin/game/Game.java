// Stand-in launcher, game side: one player's Minecraft client with Fabric Loader and API, run in that player's own loader.
package standin.game;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2556;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_7924;
import standin.launcher.Server;
import xaero.common.HudMod;
import xaero.map.WorldMap;

public final class Game implements Server.Client {
    private final String name;
    private final Server server;
    private final Consumer<String> out;
    private final Server.Profile profile;
    private final class_310 mc;
    private volatile boolean running = true;
    private CommandDispatcher<FabricClientCommandSource> dispatcher;
    private final FabricClientCommandSource source = new FabricClientCommandSource() {
        @Override public void sendFeedback(class_2561 message) { mc.field_1705.method_1743().method_1812(message); }
        @Override public void sendError(class_2561 message) { mc.field_1705.method_1743().method_1812(message); }
    };
    private double x, y = 64, z;
    private float yaw;
    private String dim = "minecraft:overworld";
    private int mouseX, mouseY;

    public Game(String name, Path gameDir, Set<String> mods, Server server, Consumer<String> out) throws Exception {
        this.name = name;
        this.server = server;
        this.out = out;
        this.profile = server.profile(name);
        this.mc = new class_310(name, this::print);
        new FabricLoader(gameDir, mods);
        if (mods.contains("xaeroworldmap")) WorldMap.playerTrackerSystemManager = new WorldMap.PlayerTrackerSystemManager();
        if (mods.contains("xaerominimap")) HudMod.INSTANCE = new HudMod();
        Thread thread = new Thread(this::loop, name);
        thread.setDaemon(true);
        mc.thread = thread;
        CompletableFuture<Void> started = onClientThread(() -> {
            // Only the "client" entrypoints run; Fabric Loader on a real client runs the "main"
            // ones first.
            for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                init.onInitializeClient();
            }
            // The player joins the server right after initialisation, where a real client starts
            // on the title screen.
            join();
        });
        thread.start();
        started.get(30, TimeUnit.SECONDS);
    }

    /** 20 ticks a second: the queued tasks, then the end-of-tick listeners. */
    private void loop() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            try {
                mc.runTasks();
                // Only the end-of-tick event fires, not Fabric's start-of-tick one, and nothing is
                // rendered; a throw is printed and the loop goes on instead of stopping the game.
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            } catch (Throwable t) {
                print("error: " + t);
            }
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    private CompletableFuture<Void> onClientThread(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        mc.method_63588(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done;
    }

    private void print(String line) { out.accept("[" + name + "] " + line); }

    @Override
    public void act(String action) throws Exception {
        onClientThread(() -> {
            try {
                handle(action);
            } catch (Exception e) {
                print("error: " + e);
            }
        }).get(30, TimeUnit.SECONDS);
    }

    private void handle(String line) throws Exception {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] a = line.split(" ", 2);
        String arg = a.length > 1 ? a[1] : "";
        String[] n = arg.split(" ");
        class_437 screen = mc.field_1755;
        switch (a[0]) {
            case "suggest" -> {
                String typed = arg.startsWith("/") ? arg.substring(1) : arg;
                // Completions come only from client commands; Minecraft would also ask the server
                // for its own.
                List<String> list = dispatcher == null ? List.of() : dispatcher.getCompletionSuggestions(typed, source).getList();
                print("suggestions: " + String.join(", ", list));
            }
            case "clickchat" -> clickChat(arg);
            case "tp" -> {
                x = Double.parseDouble(n[0]);
                y = Double.parseDouble(n[1]);
                z = Double.parseDouble(n[2]);
                placePlayer();
            }
            case "yaw" -> {
                yaw = Float.parseFloat(arg);
                placePlayer();
            }
            case "dim" -> {
                dim = class_2960.method_60654(arg).toString();
                if (mc.field_1687 != null) mc.field_1687 = new class_638(dimension());
            }
            case "hud" -> {
                class_332 ctx = new class_332(mc.width, mc.height);
                // The tick counter is passed as null, where Minecraft hands HUD elements a real
                // one.
                HudElementRegistry.renderAll(ctx, null);
                save(ctx, arg, "hud");
            }
            case "screen" -> {
                if (screen == null) { print("no screen is open"); return; }
                class_332 ctx = new class_332(mc.width, mc.height);
                screen.method_25394(ctx, mouseX, mouseY, 0f);
                save(ctx, arg, "screen");
            }
            case "click" -> {
                mouseX = Integer.parseInt(n[0]);
                mouseY = Integer.parseInt(n[1]);
                if (screen != null) screen.method_25402(new class_11909(mouseX, mouseY), false);
            }
            case "scroll" -> {
                if (screen != null) screen.method_25401(Double.parseDouble(n[0]), Double.parseDouble(n[1]), 0, Double.parseDouble(n[2]));
            }
            case "type" -> {
                if (screen != null) for (char c : arg.toCharArray()) screen.charTyped(c);
            }
            case "esc" -> {
                if (screen != null) screen.method_25419();
            }
            case "f1" -> mc.field_1690.field_1842 = !mc.field_1690.field_1842;
            case "f3" -> mc.debugHud.shown = !mc.debugHud.shown;
            case "modmenu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    mc.method_1507(api.getModConfigScreenFactory().create(screen));
                }
            }
            case "map" -> map();
            case "leave" -> leave();
            case "join" -> join();
            default -> {
                if (mc.networkHandler != null) server.chat(name, line);
            }
        }
    }

    private void command(String command) {
        String root = command.split(" ", 2)[0];
        if (dispatcher != null && dispatcher.getRoot().getChild(root) != null) {
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.sendError(class_2561.method_43470(e.getMessage()));
            }
        } else if (mc.networkHandler != null) {
            mc.networkHandler.method_45730(command);
        } else {
            print("not connected to a server");
        }
    }

    /** Runs the command of the newest chat segment whose text is the label. */
    private void clickChat(String label) {
        List<class_2561> messages = mc.field_1705.method_1743().messages;
        for (int i = messages.size() - 1; i >= 0; i--) {
            List<class_2561> segments = new ArrayList<>(List.of(messages.get(i)));
            for (int k = 0; k < segments.size(); k++) {
                if (!(segments.get(k) instanceof class_5250 t)) continue;
                segments.addAll(t.siblings);
                if (class_124.strip(t.content).trim().equals(label)
                        && t.style.clickEvent() instanceof class_2558.class_10609 run) {
                    command(run.command().startsWith("/") ? run.command().substring(1) : run.command());
                    return;
                }
            }
        }
        print("no chat segment " + label);
    }

    private void save(class_332 ctx, String file, String what) throws Exception {
        if (!file.isBlank()) ImageIO.write(ctx.image, "png", new File(file));
        print(what + ": " + String.join(" | ", ctx.texts));
    }

    /** What each Xaero map would draw: every registered tracker's players. */
    private void map() {
        if (WorldMap.playerTrackerSystemManager != null) {
            List<String> rows = new ArrayList<>();
            WorldMap.playerTrackerSystemManager.systems.values().forEach(s -> rows.addAll(tracked(s.getReader())));
            print("worldmap: " + (rows.isEmpty() ? "nobody" : String.join(" | ", rows)));
        }
        if (HudMod.INSTANCE != null) {
            List<String> rows = new ArrayList<>();
            HudMod.INSTANCE.getRenderedPlayerTrackerManager().systems.values().forEach(s -> rows.addAll(tracked(s.getReader())));
            print("minimap: " + (rows.isEmpty() ? "nobody" : String.join(" | ", rows)));
        }
    }

    private static <P> List<String> tracked(xaero.map.radar.tracker.system.ITrackedPlayerReader<P> r) {
        List<String> rows = new ArrayList<>();
        for (Iterator<P> it = r.getTrackedPlayerIterator(); it.hasNext(); ) {
            P p = it.next();
            rows.add(r.getId(p) + " " + r.getX(p) + " " + r.getY(p) + " " + r.getZ(p) + " " + r.getDimension(p).method_29177());
        }
        return rows;
    }

    private class_5321<class_1937> dimension() {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dim));
    }

    private void placePlayer() {
        class_746 p = mc.field_1724;
        if (p == null) return;
        p.x = x;
        p.y = y;
        p.z = z;
        p.yaw = yaw;
    }

    private void join() {
        if (mc.networkHandler != null) return;
        mc.field_1687 = new class_638(dimension());
        mc.field_1724 = new class_746(profile.id());
        placePlayer();
        mc.networkHandler = new class_634(command -> server.command(name, command));
        dispatcher = new CommandDispatcher<>();
        // Fabric's join and init connection events are not fired here; only command registration
        // runs, and only the disconnect event fires on leave.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {});
        server.join(this);
    }

    private void leave() {
        class_634 handler = mc.networkHandler;
        if (handler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, mc);
        server.leave(name);
        mc.networkHandler = null;
        mc.field_1724 = null;
        mc.field_1687 = null;
        dispatcher = null;
    }

    @Override public Server.Profile profile() { return profile; }

    @Override
    public void playerList(List<Server.Profile> online) {
        class_634 handler = mc.networkHandler;
        if (handler == null) return;
        List<class_640> entries = new ArrayList<>();
        for (Server.Profile p : online) entries.add(new class_640(gameProfile(p)));
        handler.entries = entries;
    }

    private static GameProfile gameProfile(Server.Profile p) {
        PropertyMap properties = new PropertyMap();
        if (p.textures() != null) properties.put(new Property("textures", p.textures()));
        return new GameProfile(p.id(), p.name(), properties);
    }

    @Override
    public void playerChat(Server.Profile sender, String content, String format, String name) {
        mc.messageHandler.method_45748(new class_7471(content), gameProfile(sender), new class_2556.class_7602(format, name));
    }

    @Override
    public void systemMessage(String text) { mc.messageHandler.method_44736(class_2561.method_43470(text), false); }

    @Override
    public void stop() { running = false; }
}
