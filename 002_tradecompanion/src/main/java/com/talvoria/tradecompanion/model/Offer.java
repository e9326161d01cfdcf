package com.talvoria.tradecompanion.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What one side is putting into a trade: stacks and/or money.
 * Always normalized so that equality and fingerprinting are stable.
 */
public record Offer(List<TradeItem> items, long money) {

    public static final Offer EMPTY = new Offer(List.of(), 0L);

    /**
     * List.copyOf throws on a null list or null elements. Negative money becomes 0.
     */
    public Offer {
        items = List.copyOf(items);
        money = Math.max(0L, money);
    }

    public static Offer of(List<TradeItem> items) {
        return of(items, 0L);
    }

    public static Offer of(List<TradeItem> items, long money) {
        // Lines beyond the per-side limit are dropped.
        List<TradeItem> limited = items.size() > TradeItem.MAX_PER_SIDE
                ? items.subList(0, TradeItem.MAX_PER_SIDE)
                : items;
        return new Offer(limited, money);
    }

    /** Same offer with the money changed. */
    public Offer withMoney(long money) {
        return of(items, money);
    }

    public boolean isEmpty() {
        return items.isEmpty() && money <= 0L;
    }

    public boolean hasMoney() {
        return money > 0L;
    }

    /** Wire format: money first, then encoded items joined by ';'. */
    public String encode() {
        List<String> parts = new ArrayList<>(items.size() + 1);
        // Zero money is left out, so an empty offer encodes as "" and a money-only offer as "$5".
        if (money > 0L) parts.add("$" + money);
        for (var item : items) {
            parts.add(item.encode());
        }
        return String.join(";", parts);
    }

    public static Offer decode(String raw) {
        if (raw == null || raw.isBlank()) {
            return EMPTY;
        }
        List<TradeItem> items = new ArrayList<>();
        long money = 0L;
        for (String part : raw.split(";")) {
            if (part.isBlank()) continue;
            // A later "$" part overwrites an earlier one. An unparseable one leaves the previous
            // value.
            if (part.charAt(0) == '$') {
                try {
                    money = Long.parseLong(part.substring(1));
                } catch (NumberFormatException ignored) {
                    // Bad money field, keep the items.
                }
            } else {
                items.add(TradeItem.decode(part));
            }
        }
        return of(items, money);
    }

    public static String fingerprint(Offer mine, Offer theirs) {
        // The ">" separator keeps the sides apart, so swapping mine and theirs gives a different
        // fingerprint.
        String base = canonical(mine) + ">" + canonical(theirs);
        return Long.toHexString(stableHash(base));
    }

    private static String canonical(Offer offer) {
        List<String> parts = new ArrayList<>(offer.items.size());
        for (var item : offer.items) {
            parts.add(item.encode());
        }
        // Sorting makes the fingerprint independent of item order. Money is always written, even
        // 0, unlike encode.
        Collections.sort(parts);
        return "$" + offer.money + ";" + String.join(";", parts);
    }

    /**
     * 64-bit polynomial hash. This is a consistency check,
     * not a security boundary.
     */
    private static long stableHash(String text) {
        long hash = 1125899906842597L;
        for (int i = 0; i < text.length(); i++) {
            // Overflow wraps silently. Only equality of results matters.
            hash = 31 * hash + text.charAt(i);
        }
        return hash;
    }
}
