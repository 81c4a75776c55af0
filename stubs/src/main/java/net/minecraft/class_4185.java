// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button, made by its builder, that presses on click.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    private class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    @Override
    public void onClick() { onPress.onPress(this); }

    @Override
    public void render(class_332 ctx, class_327 font) {
        // A flat grey box with a white centred label, unlike Minecraft's textured button, which
        // also greys the label when inactive.
        ctx.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF3F3F3F);
        String s = message.getString();
        ctx.method_51433(font, s, x + (width - font.method_1727(s)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
