// Stand-in for Minecraft's Style (class_2583): colour, bold, click and hover of a text segment.
package net.minecraft;

public record class_2583(class_124 color, Boolean bold, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    public class_2583 method_10977(class_124 c) { return new class_2583(c, bold, clickEvent, hoverEvent); }
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, clickEvent, hoverEvent); }
    public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, e, hoverEvent); }
    public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, clickEvent, e); }
}
