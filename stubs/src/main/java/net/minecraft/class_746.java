// Stand-in for Minecraft's ClientPlayerEntity (class_746): position, yaw, id, chat and sounds of the local player.
package net.minecraft;

import java.util.UUID;

public class class_746 {
    private final UUID uuid;
    public double x, y, z;
    public float yaw;

    public class_746(UUID uuid) { this.uuid = uuid; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public UUID method_5667() { return uuid; }

    /**
     * Overlay is ignored; Minecraft shows overlay messages above the hotbar, not in chat.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        class_310.method_1551().field_1705.method_1743().method_1812(message);
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().printer.accept("♪ sound " + sound.id());
    }
}
