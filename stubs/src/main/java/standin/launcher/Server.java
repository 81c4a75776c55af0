// Stand-in game server: the online list, chat and whispers between players, and skins served over HTTP on loopback.
package standin.launcher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Server implements AutoCloseable {

    /** A player's profile as the tab list carries it; textures is the base64 "textures" property or null. */
    public record Profile(String name, UUID id, String textures) {}

    /** A player's game as the server and the launcher see it. */
    public interface Client {
        Profile profile();
        void playerList(List<Profile> online);
        void playerChat(Profile sender, String content, String format, String name);
        void systemMessage(String text);
        /** One action of the person playing, as a line of the launcher's input. */
        void act(String action) throws Exception;
        void stop();
    }

    private final Map<String, Client> online = new LinkedHashMap<>();
    private final Path skins;
    private final HttpServer http;

    public Server(Path skins) throws IOException {
        this.skins = skins == null ? null : skins.toAbsolutePath().normalize();
        if (skins == null) {
            http = null;
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            Path f = this.skins.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = f.startsWith(this.skins) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
            ex.close();
        });
        http.start();
        System.getProperties().putIfAbsent("authlib.textureHosts", "localhost");
    }

    /** The offline-mode profile of a name, with a skin URL when the skins folder holds <name>.png. */
    public Profile profile(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        String textures = null;
        if (skins != null && Files.isRegularFile(skins.resolve(name + ".png"))) {
            String url = "http://localhost:" + http.getAddress().getPort() + "/" + name + ".png";
            textures = Base64.getEncoder().encodeToString(
                    ("{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        return new Profile(name, id, textures);
    }

    public void join(Client c) {
        synchronized (online) { online.put(c.profile().name().toLowerCase(), c); }
        broadcastList();
    }

    public void leave(String name) {
        synchronized (online) { online.remove(name.toLowerCase()); }
        broadcastList();
    }

    private List<Client> clients() {
        synchronized (online) { return new ArrayList<>(online.values()); }
    }

    private Client find(String name) {
        synchronized (online) { return online.get(name.toLowerCase()); }
    }

    private void broadcastList() {
        List<Profile> list = new ArrayList<>();
        for (Client c : clients()) list.add(c.profile());
        for (Client c : clients()) c.playerList(list);
    }

    /** Ordinary chat, shown to everyone online. */
    public void chat(String from, String text) {
        Client s = find(from);
        if (s == null) return;
        for (Client c : clients()) c.playerChat(s.profile(), text, "<%s> %s", s.profile().name());
    }

    /** A command the client sent, without its slash. */
    public void command(String from, String command) {
        Client s = find(from);
        if (s == null) return;
        String[] p = command.split(" ", 3);
        if (!List.of("msg", "tell", "w").contains(p[0]) || p.length < 3) {
            s.systemMessage("Unknown or incomplete command: " + command);
            return;
        }
        Client t = find(p[1]);
        if (t == null) {
            s.systemMessage("No player was found");
            return;
        }
        t.playerChat(s.profile(), p[2], "%s whispers to you: %s", s.profile().name());
        s.playerChat(s.profile(), p[2], "You whisper to %s: %s", t.profile().name());
    }

    @Override
    public void close() {
        if (http != null) http.stop(0);
    }
}
