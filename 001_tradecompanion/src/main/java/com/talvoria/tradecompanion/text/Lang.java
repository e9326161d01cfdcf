package com.talvoria.tradecompanion.text;

import net.minecraft.class_1074;

/**
 * Textos traducidos con el idioma del juego.
 */
public final class Lang {
    private Lang() {}

    /**
     * args are filled into the translated text.
     */
    public static String get(String key, Object... args) {
        return class_1074.method_4662(key, args);
    }

    /**
     * Traduce el texto si es una clave de esta mod; si no, lo devuelve tal cual. Nulo o vacio da
     * cadena vacia.
     */
    public static String maybe(String s) {
        if (s == null || s.isEmpty()) return "";
        // Only keys of this mod are looked up; a plain reason such as "ocupado" is shown
        // unchanged.
        return s.startsWith("tradecompanion.") ? get(s) : s;
    }
}
