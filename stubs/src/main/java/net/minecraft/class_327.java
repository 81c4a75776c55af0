// Stand-in for Minecraft's TextRenderer (class_327): a fixed font, 6 pixels a character.
package net.minecraft;

public class class_327 {
    public static final int CHAR_W = 6;

    public int method_1727(String text) { return class_124.strip(text).length() * CHAR_W; }
}
