package com.seldeza.playerlink.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.launcher.Launcher;

/** Test helper: the stand-in launcher with players in a temporary folder, and the lines they print. */
final class Players implements AutoCloseable {
    final Path dir;
    private final List<String> out = new CopyOnWriteArrayList<>();
    private final Launcher launcher;

    Players(String... names) throws Exception { this(Set.of(), null, names); }

    Players(Set<String> mods, Path skins, String... names) throws Exception {
        dir = Files.createTempDirectory("playerlink");
        launcher = new Launcher(dir, List.of(names), mods, skins, out::add);
    }

    Players run(String... lines) throws Exception {
        for (String l : lines) launcher.line(l);
        return this;
    }

    boolean printed(String text) { return out.stream().anyMatch(l -> l.contains(text)); }

    void clear() { out.clear(); }

    /** Waits up to ten seconds for a printed line that contains the text, and returns it. */
    String await(String text) throws Exception {
        return poll(null, text);
    }

    /** Runs the line (if any) again and again until a printed line contains the text; returns that line. */
    String poll(String line, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (line != null) { clear(); run(line); }
            for (String l : out) if (l.contains(text)) return l;
        }
        throw new AssertionError("no line with \"" + text + "\" in " + out);
    }

    /** Runs the player's action and returns what follows the prefix in the line it printed, e.g. the texts of `hud`. */
    String shown(String player, String action, String prefix) throws Exception {
        clear();
        run(player + " " + action);
        String head = "[" + player + "] " + prefix;
        String line = await(head);
        return line.substring(line.indexOf(head) + head.length());
    }

    String get(String player, String key) throws Exception {
        return shown(player, "/plink get " + key, key + " = ");
    }

    Path config(String player) { return dir.resolve(player).resolve("config").resolve("playerlink.json"); }

    JsonObject json(String player) throws Exception {
        return JsonParser.parseString(Files.readString(config(player))).getAsJsonObject();
    }

    void link(String a, String b) throws Exception {
        run(a + " /plink request " + b);
        await("[" + b + "] [PlayerLink] " + a + " wants to link");
        run(b + " clickchat [Accept]");
        await("[" + a + "] [PlayerLink] " + b + " accepted");
    }

    /** Calls the player's message handler, in the player's own loader, on the game-message or the profileless path. */
    void deliver(String player, boolean profileless, String text) throws Exception {
        ClassLoader l = launcher.player(player).getClass().getClassLoader();
        Object mc = l.loadClass("net.minecraft.class_310").getMethod("method_1551").invoke(null);
        Object handler = mc.getClass().getField("messageHandler").get(mc);
        Class<?> textType = l.loadClass("net.minecraft.class_2561");
        Object message = textType.getMethod("method_43470", String.class).invoke(null, text);
        if (profileless) {
            Class<?> params = l.loadClass("net.minecraft.class_2556$class_7602");
            handler.getClass().getMethod("method_45746", textType, params)
                    .invoke(handler, message, params.getConstructors()[0].newInstance("[%s] %s", "Server"));
        } else {
            handler.getClass().getMethod("method_44736", textType, boolean.class).invoke(handler, message, false);
        }
    }

    /** What the mod logged (SLF4J writes to standard error) while the action ran. */
    static String log(Callable<?> action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.call();
        } finally {
            System.setErr(err);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() { launcher.close(); }
}
