package com.talvoria.tradecompanion.paper;

import org.bukkit.OfflinePlayer;

/**
 * Abstraction over "something that owns money".
 */
public interface MoneyBackend {
    /**
     * Amounts are whole units as long values, the same type as Offer.money.
     */
    long balance(OfflinePlayer player);

    boolean has(OfflinePlayer player, long amount);

    boolean withdraw(OfflinePlayer player, long amount);

    void deposit(OfflinePlayer player, long amount);

    /** Plain name for chat. */
    String name();
}
