// Stand-in for the Bukkit API's Enchantment: one instance per key.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new ConcurrentHashMap<>();

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    /**
     * Makes an enchantment for any key, where Bukkit returns null for a key that is not
     * registered.
     */
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.computeIfAbsent(key, Enchantment::new); }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
