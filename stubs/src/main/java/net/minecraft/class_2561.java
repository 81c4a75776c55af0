// Stand-in for Minecraft's Text (class_2561): chat text made of styled segments.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) { return new class_5250(literal); }

    /** The plain string of this segment and all appended ones. */
    String getString();
}
