package com.talvoria.tradecompanion.paper;

import com.talvoria.tradecompanion.model.TradeItem;
import com.talvoria.tradecompanion.protocol.Envelope;

import java.util.Map;
import java.util.TreeSet;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Converts Bukkit ItemStacks to the compact TradeItem form used on the wire.
 * Id, custom name, enchantments (stored ones included) and damage are kept.
 */
public final class ItemBridge {

    private ItemBridge() {}

    /**
     * Describes a stack by id, amount, name, enchantments and damage, or null
     * for null or air.
     */
    public static TradeItem describe(ItemStack stack) {
        // Only Material.AIR counts as empty here.
        if (stack == null || stack.getType() == Material.AIR) {
            return null;
        }
        // This is the namespaced form, namespace and key separated by ':'.
        String id = stack.getType().getKey().toString();
        return new TradeItem(id, stack.getAmount(), nameOf(stack), enchantsOf(stack), damageOf(stack));
    }

    /**
     * Whether a live stack is the item, identity included — id, name,
     * enchantments and damage. The amount is not compared.
     */
    public static boolean matches(ItemStack stack, TradeItem item) {
        TradeItem seen = describe(stack);
        if (seen == null) {
            return false;
        }
        // The amount is left out so that one stack can cover part of a line. grab adds up counts
        // across slots.
        return seen.itemId().equals(item.itemId())
                && seen.name().equals(item.name())
                && seen.enchantments().equals(item.enchantments())
                && seen.damage() == item.damage();
    }

    /** Wear taken on a damageable item. 0 for anything that can't break — which is also
     *  what a fresh tool reports. */
    private static int damageOf(ItemStack stack) {
        if (!stack.hasItemMeta()) {
            return 0;
        }
        // A stack without meta reports 0, the same as an undamaged one.
        return stack.getItemMeta() instanceof Damageable damageable ? damageable.getDamage() : 0;
    }

    /** Custom display name as plain text, or empty when there is none. */
    private static String nameOf(ItemStack stack) {
        if (!stack.hasItemMeta()) {
            return "";
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            return "";
        }
        // Plain text, cleaned as the mod cleans the names it offers, so the two compare equal.
        return Envelope.safe(PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
    }

    /**
     * Enchantments, applied and stored, as a sorted, order-stable string.
     * Levels matter: an Efficiency V tool is not the same item as Efficiency I.
     */
    private static String enchantsOf(ItemStack stack) {
        // A TreeSet sorts entries and drops duplicates. An enchantment both applied and stored at
        // the same level appears once, for example "sharpness=5,unbreaking=3".
        TreeSet<String> parts = new TreeSet<>();
        collect(parts, stack.getEnchantments());
        if (stack.hasItemMeta() && stack.getItemMeta() instanceof EnchantmentStorageMeta book) {
            collect(parts, book.getStoredEnchants());
        }
        return String.join(",", parts);
    }

    private static void collect(TreeSet<String> into, Map<Enchantment, Integer> enchants) {
        if (enchants == null) {
            return;
        }
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            NamespacedKey key = entry.getKey().getKey();
            // Only the key part is kept, without the namespace, followed by the level.
            into.add(key.getKey() + "=" + entry.getValue());
        }
    }
}
