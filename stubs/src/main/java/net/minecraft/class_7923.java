// Stand-in for Minecraft's Registries (intermediary class_7923): the item registry, with the items the hosts know.
package net.minecraft;

import stubs.ItemSpec;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60655("minecraft", "air"));

    static {
        for (ItemSpec.Known known : ItemSpec.Known.values()) {
            field_41178.register(class_2960.method_12829(known.id()), new class_1792(known.maxStack, known.maxDamage));
        }
    }

    private class_7923() {}
}
