// Stand-in launcher: plays the host for the mod, with a stand-in server and one game per player, driven by lines on standard input.
package standin.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class Launcher implements AutoCloseable {
    private final Server server;
    private final Map<String, Server.Client> players = new LinkedHashMap<>();
    private final Consumer<String> out;

    /** Starts the server and each named player's game in run/<name>, with the other mods that the loader reports. */
    public Launcher(Path runDir, List<String> names, Set<String> mods, Path skins, Consumer<String> out) throws Exception {
        this.out = out;
        this.server = new Server(skins);
        Set<String> loaded = new HashSet<>(mods);
        loaded.add("playerlink");
        for (String name : names) {
            // A new loader for each player, where a real launcher starts one game per process.
            ClassLoader loader = new Weaving.GameLoader(name);
            players.put(name, (Server.Client) loader.loadClass("standin.game.Game")
                    .getConstructor(String.class, Path.class, Set.class, Server.class, Consumer.class)
                    .newInstance(name, runDir.resolve(name), loaded, server, out));
        }
    }

    public Server.Client player(String name) { return players.get(name); }

    /** Runs one input line, `<player> <action>`, `wait <ms>` or `quit`; false after quit. */
    public boolean line(String line) throws Exception {
        line = line.stripLeading();
        String[] p = line.split(" ", 2);
        String action = p.length > 1 ? p[1] : "";
        if (line.equals("quit") || action.equals("quit")) return false;
        if (p[0].equals("wait") || action.startsWith("wait ")) {
            Thread.sleep(Long.parseLong((p[0].equals("wait") ? action : action.substring(5)).trim()));
        } else if (players.containsKey(p[0]) && !action.isEmpty()) {
            players.get(p[0]).act(action);
        } else if (!line.isBlank()) {
            out.accept("Usage: <player> <action>; players: " + players.keySet());
        }
        return true;
    }

    @Override
    public void close() {
        for (Server.Client c : players.values()) c.stop();
        server.close();
    }

    public static void main(String[] args) throws Exception {
        List<String> names = new ArrayList<>();
        Set<String> mods = new HashSet<>();
        Path skins = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mods")) mods.addAll(List.of(args[++i].split(",")));
            else if (args[i].equals("--skins")) skins = Path.of(args[++i]);
            else names.add(args[i]);
        }
        if (names.isEmpty()) {
            System.err.println("Usage: Launcher [--mods id,...] [--skins dir] <player> <player> ...");
            System.exit(2);
        }
        try (Launcher launcher = new Launcher(Path.of("run"), names, mods, skins, System.out::println)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String s; (s = in.readLine()) != null && launcher.line(s); ) { }
        }
        System.exit(0);
    }
}
