// Stand-in for Minecraft's MessageType (class_2556): how a chat message is decorated.
package net.minecraft;

public final class class_2556 {
    private class_2556() {}

    /** A format such as "%s whispers to you: %s", filled with a name and the content. */
    public record class_7602(String format, String name) {
        public String decorate(String content) { return String.format(format, name, content); }
    }
}
