// Stand-in for the Bukkit API's Material: the items the stand-in hosts know (stubs.ItemSpec.Known).
package org.bukkit;

import stubs.ItemSpec;

public enum Material {
    AIR, BARRIER, DIRT, STONE, DIAMOND, DIAMOND_BLOCK, EMERALD, GOLD_INGOT, IRON_INGOT, ELYTRA,
    DIAMOND_SWORD, ENCHANTED_BOOK;

    private ItemSpec.Known known() { return ItemSpec.Known.valueOf(name()); }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase()); }

    public boolean isAir() { return this == AIR; }

    public int getMaxStackSize() { return known().maxStack; }

    public short getMaxDurability() { return (short) known().maxDamage; }

    /** The material for an id with or without namespace, or null when unknown. */
    public static Material matchMaterial(String id) {
        ItemSpec.Known known = ItemSpec.Known.of(id);
        return known == null ? null : valueOf(known.name());
    }
}
