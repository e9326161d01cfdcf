// Stand-in for Minecraft's Formatting (intermediary class_124): the colours the code uses.
package net.minecraft;

public enum class_124 {
    field_1065(0xFFFFAA00), field_1080(0xFFAAAAAA), field_1076(0xFFFF55FF);

    public final int color;

    class_124(int color) {
        this.color = color;
    }
}
