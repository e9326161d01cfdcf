package com.talvoria.tradecompanion.model;

import java.util.Locale;

/**
 * Plata en unidades enteras, como la lleva {@link Offer#money()}. Los puntos separan los miles.
 */
public final class Money {

    private Money() {}

    /** The amount after a dollar sign, with dots between thousands: 1500 gives "$1.500". */
    public static String format(long amount) {
        return "$" + String.format(Locale.ROOT, "%,d", amount).replace(',', '.');
    }

    /** Reads an amount typed with or without dots; empty text is 0. */
    public static long parse(String text) {
        String digits = text.replace(".", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }
}
