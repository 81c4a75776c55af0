// Stand-in for Minecraft's MutableText (class_5250): a literal segment with a style and appended segments.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds literal text only; Minecraft's version also allows translatable and other contents.
 */
public class class_5250 implements class_2561 {
    public final String content;
    public class_2583 style = class_2583.field_24360;
    public final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) { this.content = content; }

    public class_5250 method_10862(class_2583 s) { style = s; return this; }

    public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 t : siblings) sb.append(t.getString());
        return sb.toString();
    }
}
