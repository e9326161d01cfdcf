package com.talvoria.tradecompanion.model;

import java.util.Objects;

/**
 * One line of an offer: an amount of an item, identified by everything that
 * actually matters for an exchange. Two stacks with the same id but different
 * enchantments are NOT the same item and must never be treated as interchangeable.
 */
public record TradeItem(String itemId, int count, String name, String enchantments, int damage) {

    /** Most distinct lines a single side can put in one offer. */
    public static final int MAX_PER_SIDE = 9;

    /**
     * A null id throws. A count below 1 becomes 1 and negative damage becomes 0.
     */
    public TradeItem {
        Objects.requireNonNull(itemId, "itemId");
        name = name == null ? "" : name;
        enchantments = enchantments == null ? "" : enchantments;
        count = Math.max(1, count);
        damage = Math.max(0, damage);
    }

    /**
     * Convenience constructor for an undamaged item.
     */
    public TradeItem(String itemId, int count, String name, String enchantments) {
        this(itemId, count, name, enchantments, 0);
    }

    /** True when this item has taken any wear. */
    public boolean isDamaged() {
        return damage > 0;
    }

    /** Compact, stable text form used on the wire between mod and plugin. */
    public String encode() {
        StringBuilder out = new StringBuilder(itemId);
        // Default values emit nothing. For example, id "x" with count 3 and damage 5 gives
        // "x*3%5", and count 1 with damage 0 gives just "x".
        if (count != 1) out.append('*').append(count);
        if (damage != 0) out.append('%').append(damage);
        if (!enchantments.isEmpty()) out.append('|').append(enchantments);
        // A ';' in the name would split the offer, so it is left out, as Envelope.safe does.
        if (!name.isEmpty()) out.append('#').append(name.replace(";", ""));
        return out.toString();
    }

    public static TradeItem decode(String raw) {
        String rest = raw;
        String name = "";
        // The name is appended last by encode, so everything after the first '#' is taken as the
        // name.
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            name = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        String enchantments = "";
        // Enchantments come before the name in encode, so they are split off only after the name
        // is removed.
        int pipe = rest.indexOf('|');
        if (pipe >= 0) {
            enchantments = rest.substring(pipe + 1);
            rest = rest.substring(0, pipe);
        }
        // Parsed before count: damage is appended after the count, so it sits
        // later in the string. Strip it from the right end first.
        int damage = 0;
        int percent = rest.indexOf('%');
        if (percent >= 0) {
            damage = number(rest.substring(percent + 1));
            rest = rest.substring(0, percent);
        }
        int count = 1;
        int star = rest.indexOf('*');
        if (star >= 0) {
            count = Math.max(1, number(rest.substring(star + 1)));
            rest = rest.substring(0, star);
        }
        return new TradeItem(rest, count, name, enchantments, damage);
    }

    /**
     * Unparseable text becomes 0. A count is then raised to 1, while damage stays 0.
     */
    private static int number(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
