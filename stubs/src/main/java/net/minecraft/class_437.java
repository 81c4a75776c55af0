// Stand-in for Minecraft's Screen (class_437): size, widgets, background then widgets, clicks to the widget under the mouse.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {}

    /** Sets the size and builds the widgets anew; run each time the screen is set. */
    public final void init(class_310 client, int width, int height) {
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        method_25420(ctx, mx, my, delta);
        for (class_339 w : children) if (w.field_22764) w.render(ctx, field_22793);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        class_339 hit = null;
        for (class_339 w : children) {
            if (w.field_22764 && w.field_22763 && w.contains(click.comp_4798(), click.comp_4799())) hit = w;
        }
        for (class_339 w : children) w.focused = w == hit;
        if (hit == null) return false;
        hit.onClick();
        return true;
    }

    public boolean method_25401(double mx, double my, double hAmount, double vAmount) { return false; }

    /** Typed text goes to the focused widget. */
    public void charTyped(char c) {
        for (class_339 w : children) if (w.focused) w.charTyped(c);
    }

    public void method_25419() { class_310.method_1551().method_1507(null); }
}
