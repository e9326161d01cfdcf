// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): the 36 main slots.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[36];

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * Gives 36, only the main slots, while Minecraft's size also counts armour and offhand slots.
     */
    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    public void clear() {
        Arrays.fill(stacks, class_1799.field_8037);
    }
}
