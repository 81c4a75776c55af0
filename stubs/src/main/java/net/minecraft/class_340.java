// Stand-in for Minecraft's DebugHud (class_340): whether the debug screen (F3) is open.
package net.minecraft;

public class class_340 {
    public boolean shown;

    public boolean method_53536() { return shown; }
}
