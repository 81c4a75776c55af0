// Stand-in for Minecraft's ClickableWidget (class_339): a widget's box, its visible/active flags and focus.
package net.minecraft;

public abstract class class_339 {
    public int x, y, width, height;
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    public boolean focused;
    protected final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void method_48229(int x, int y) { this.x = x; this.y = y; }

    public boolean contains(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    public abstract void render(class_332 ctx, class_327 font);

    public void onClick() {}

    /**
     * Returns nothing, unlike Minecraft, where a widget reports whether it consumed the character.
     */
    public void charTyped(char c) {}
}
