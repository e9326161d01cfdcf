// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    public class_1657(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    /** Messages to another player's entity go nowhere on this client. */
    public void method_7353(class_2561 message, boolean overlay) {}

    public class_1661 method_31548() {
        return inventory;
    }
}
