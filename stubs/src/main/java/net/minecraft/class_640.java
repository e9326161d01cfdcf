// Stand-in for Minecraft's PlayerListEntry (intermediary class_640).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_640(GameProfile method_2966) {

    public class_8685 method_52810() {
        return class_1068.method_4648(method_2966.getId());
    }
}
