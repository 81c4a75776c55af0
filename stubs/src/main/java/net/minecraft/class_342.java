// Stand-in for Minecraft's TextFieldWidget (class_342): an editable line of text with a length limit and a change listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private int color = 0xFFE0E0E0;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) text = text.substring(0, max);
    }

    public void method_1852(String s) {
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        if (listener != null) listener.accept(text);
    }

    public void method_1868(int c) { color = c; }

    public void method_1863(Consumer<String> l) { listener = l; }

    @Override
    public void charTyped(char c) {
        // Characters are only appended at the end, with no cursor or selection, unlike Minecraft's
        // field, which inserts at the cursor.
        if (field_22764 && field_22763 && text.length() < maxLength) method_1852(text + c);
    }

    @Override
    public void render(class_332 ctx, class_327 font) {
        ctx.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x, y, x + width, y + height, 0xFF000000);
        ctx.method_51433(font, text + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, color, true);
    }
}
