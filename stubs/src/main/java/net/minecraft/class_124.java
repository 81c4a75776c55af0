// Stand-in for Minecraft's Formatting (class_124): the colours the mod uses, and stripping of § codes.
package net.minecraft;

public enum class_124 {
    field_1060, field_1061;

    /** The text without its § formatting codes. */
    public static String strip(String s) { return s.replaceAll("§.", ""); }
}
