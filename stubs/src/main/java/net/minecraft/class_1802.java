// Stand-in for Minecraft's Items (intermediary class_1802).
package net.minecraft;

public final class class_1802 {
    /**
     * Looked up rather than registered, so an unknown id gives the default item.
     */
    public static final class_1792 field_8162 = class_7923.field_41178.method_63535(class_2960.method_12829("air"));
    public static final class_1792 field_8077 = class_7923.field_41178.method_63535(class_2960.method_12829("barrier"));

    private class_1802() {}
}
