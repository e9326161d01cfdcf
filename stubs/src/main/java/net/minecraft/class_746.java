// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): its messages go to the chat.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client, GameProfile profile) {
        super(profile);
        this.client = client;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        client.chat(message);
    }
}
