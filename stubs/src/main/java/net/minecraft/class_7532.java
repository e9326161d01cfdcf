// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): a flat face in the skin's colour.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        context.method_25294(x, y, x + size, y + size, skin.color());
        context.method_25294(x, y + size * 5 / 8, x + size, y + size * 6 / 8, 0x40000000);
    }
}
