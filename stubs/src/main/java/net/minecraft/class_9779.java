// Stand-in for Minecraft's RenderTickCounter (class_9779): handed to HUD elements.
package net.minecraft;

public interface class_9779 {
}
