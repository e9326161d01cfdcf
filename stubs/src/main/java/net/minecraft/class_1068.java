// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068).
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private class_1068() {}

    public static class_8685 method_4648(UUID id) {
        return new class_8685(0xFF000000 | (id.hashCode() & 0x7F7F7F) + 0x303030);
    }
}
