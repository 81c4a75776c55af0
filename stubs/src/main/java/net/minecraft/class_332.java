// Stand-in for Minecraft's DrawContext (class_332): paints fills and fixed-font text into an image, with a scissor.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private static final String CODES = "0123456789abcdef";
    private static final int[] COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    public final BufferedImage image;
    /** Every text drawn, without its § codes, in drawing order. */
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(FONT);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        texts.add(class_124.strip(text));
        if (shadow) paint(text, x + 1, y + 1, color, true);
        paint(text, x, y, color, false);
    }

    private void paint(String text, int x, int y, int base, boolean shadow) {
        int color = base;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                int code = CODES.indexOf(Character.toLowerCase(text.charAt(++i)));
                // Any code that is not a colour resets to base here, while in Minecraft only §r
                // resets and unknown codes are ignored.
                color = code < 0 ? base : (base & 0xFF000000) | COLORS[code];
                continue;
            }
            int rgb = shadow ? (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2) : color;
            g.setColor(new Color(rgb, true));
            g.drawString(String.valueOf(c), x, y + 8);
            x += class_327.CHAR_W;
        }
    }

    /**
     * Minecraft intersects nested scissors and restores the outer one on disable, while this stub
     * replaces the clip and then clears it.
     */
    public void method_44379(int x1, int y1, int x2, int y2) { g.setClip(new Rectangle(x1, y1, x2 - x1, y2 - y1)); }

    public void method_44380() { g.setClip(null); }
}
