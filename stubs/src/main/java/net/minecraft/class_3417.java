// Stand-in for Minecraft's SoundEvents (class_3417): the two sounds the mod plays, named by their fields.
package net.minecraft;

public final class class_3417 {
    public static final class_6880<class_3414> field_14622 = new class_6880<>(new class_3414(class_2960.method_60655("minecraft", "field_14622")));
    public static final class_3414 field_14709 = new class_3414(class_2960.method_60655("minecraft", "field_14709"));

    private class_3417() {}
}
