// Stand-in for the Bukkit API's ItemStack, with its meta (name, damage, enchantments, stored ones).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Does not override equals or hashCode, so stacks compare by identity, unlike Bukkit, where equal
 * type, amount and meta make two stacks equal.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null && !meta.equals(fresh()); }

    /** A copy, as Bukkit hands out: changes count once given back with setItemMeta. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : (meta == null ? fresh() : meta.clone()); }

    /**
     * Always returns true and takes any meta, where Bukkit's returns false when the meta does not
     * fit the item's type.
     */
    public boolean setItemMeta(ItemMeta given) {
        meta = given == null ? null : (Meta) given.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }

    /** Same item and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type
                && Objects.equals(meta == null ? fresh() : meta, other.meta == null ? other.fresh() : other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public String toString() { return type.getKey() + " x" + amount + (meta == null ? "" : " " + meta); }

    private Meta fresh() { return type == Material.ENCHANTED_BOOK ? new BookMeta() : new Meta(); }

    private static class Meta implements Damageable {
        Component name;
        int damage;
        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

        @Override public boolean hasDisplayName() { return name != null; }
        @Override public Component displayName() { return name; }
        @Override public void displayName(Component name) { this.name = name; }
        /**
         * Map.copyOf gives no set iteration order, where Bukkit's immutable copy keeps the order
         * the enchantments were added in.
         */
        @Override public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }
        @Override public int getDamage() { return damage; }
        @Override public void setDamage(int damage) { this.damage = damage; }

        @Override
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            return !Objects.equals(enchants.put(enchantment, level), level);
        }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.enchants = new LinkedHashMap<>(enchants);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta meta && getClass() == other.getClass() && Objects.equals(name, meta.name)
                    && damage == meta.damage && enchants.equals(meta.enchants);
        }

        @Override
        public int hashCode() { return Objects.hash(name, damage, enchants); }

        @Override
        public String toString() { return "name=" + name + " damage=" + damage + " enchants=" + enchants; }
    }

    private static final class BookMeta extends Meta implements EnchantmentStorageMeta {
        Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override public Map<Enchantment, Integer> getStoredEnchants() { return Map.copyOf(stored); }

        @Override
        public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            return !Objects.equals(stored.put(enchantment, level), level);
        }

        @Override
        public BookMeta clone() {
            BookMeta copy = (BookMeta) super.clone();
            copy.stored = new LinkedHashMap<>(stored);
            return copy;
        }

        @Override
        public boolean equals(Object other) { return super.equals(other) && stored.equals(((BookMeta) other).stored); }

        @Override
        public int hashCode() { return Objects.hash(super.hashCode(), stored); }

        @Override
        public String toString() { return super.toString() + " stored=" + stored; }
    }
}
