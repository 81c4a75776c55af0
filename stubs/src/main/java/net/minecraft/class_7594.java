// Stand-in for Minecraft's MessageHandler (class_7594): incoming chat on its three paths, put in the chat HUD.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_7594 {
    private final class_310 client;

    public class_7594(class_310 client) { this.client = client; }

    /** System and overlay messages. */
    public void method_44736(class_2561 message, boolean overlay) {
        client.field_1705.method_1743().method_1812(message);
    }

    /** Chat without a sender profile. */
    public void method_45746(class_2561 message, class_2556.class_7602 params) {
        client.field_1705.method_1743().method_1812(class_2561.method_43470(params.decorate(message.getString())));
    }

    /** Player chat. */
    public void method_45748(class_7471 message, GameProfile sender, class_2556.class_7602 params) {
        client.field_1705.method_1743().method_1812(class_2561.method_43470(params.decorate(message.method_44862())));
    }
}
