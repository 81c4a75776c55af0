// Stand-in for Minecraft's RegistryKeys (class_7924): the dimension registry's key.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 =
            new class_5321<>(class_2960.method_60655("minecraft", "root"), class_2960.method_60655("minecraft", "dimension"));

    private class_7924() {}
}
