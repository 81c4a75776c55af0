// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the tab list and commands sent to the server.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    private final Consumer<String> toServer;
    public volatile List<class_640> entries = List.of();

    public class_634(Consumer<String> toServer) { this.toServer = toServer; }

    public class_640 method_2874(String name) {
        for (class_640 e : entries) if (e.method_2966().name().equals(name)) return e;
        return null;
    }

    public class_640 method_2871(UUID id) {
        for (class_640 e : entries) if (e.method_2966().id().equals(id)) return e;
        return null;
    }

    public Collection<class_640> method_2880() { return entries; }

    /** Sends a command, without its slash, to the server. */
    public void method_45730(String command) { toServer.accept(command); }
}
