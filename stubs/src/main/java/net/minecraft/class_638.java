// Stand-in for Minecraft's ClientWorld (class_638): the dimension the player is in.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_5321<class_1937> key;

    public class_638(class_5321<class_1937> key) { this.key = key; }

    public class_5321<class_1937> method_27983() { return key; }
}
