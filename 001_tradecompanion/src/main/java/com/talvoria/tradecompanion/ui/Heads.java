/*
 * Draws a square player head, filling in a bordered well when no skin can be resolved. skinOf
 * checks a static cache first, then looks for a case-insensitive name match in the connection's
 * player list, then falls back to the default skin for the name's offline UUID, and caches the
 * result. forget empties that cache so later draws resolve again.
 */
package com.talvoria.tradecompanion.ui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4844;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/**
 * Player head rendering. Skins come from the live player list when the
 * partner is online and otherwise fall back to the default skin for the
 * name's offline UUID; every lookup is cached.
 */
public final class Heads {
    public static final int BIG = 16;
    public static final int SMALL = 8;

    /**
     * Keyed by the exact partner string, so names differing only in case get separate entries even
     * though the lookup ignores case.
     */
    private static final Map<String, class_8685> cache = new HashMap<>();

    private Heads() {
    }

    public static void draw(class_332 graphics, String partner, int x, int y, int size) {
        class_8685 skin = skinOf(partner);
        if (skin == null) {
            Theme.well(graphics, x, y, size, size);
            return;
        }
        class_7532.method_52722(graphics, skin, x, y, size);
    }

    /**
     * Without this, a partner cached with the default skin keeps it after coming online.
     */
    public static void forget() {
        cache.clear();
    }

    private static class_8685 skinOf(String partner) {
        class_8685 cached = cache.get(partner);
        if (cached != null) {
            return cached;
        }
        class_310 mc = class_310.method_1551();
        // Returning before the cache put means a later call retries instead of caching null.
        if (mc == null) {
            return null;
        }
        class_8685 resolved = null;
        if (mc.method_1562() != null) {
            for (class_640 info : mc.method_1562().method_2880()) {
                // The first entry matching the name wins.
                if (info.method_2966().getName().equalsIgnoreCase(partner)) {
                    resolved = info.method_52810();
                    break;
                }
            }
        }
        if (resolved == null) {
            resolved = class_1068.method_4648(class_4844.method_43344(partner));
        }
        cache.put(partner, resolved);
        return resolved;
    }
}
