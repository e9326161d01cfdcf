package com.talvoria.tradecompanion.escrow;

import com.talvoria.tradecompanion.model.Offer;

/**
 * Abstraction over "a place items can be taken from and delivered to".
 */
public interface TradeInventory<T> {

    String owner();

    boolean has(Offer offer);

    boolean hasRoomFor(Offer offer);

    /** Removes exactly the offered items and returns them. Null if impossible. */
    T take(Offer offer);

    /** Returns previously taken items to the owner. */
    void giveBack(T taken);

    /** Delivers incoming items to the owner. */
    void receive(T items);

    // --- Money ---------------------------------------------------------------
    //
    // Defaults for inventories without money: a side that put down no money
    // has no money problems.

    /** The owner's current balance, 0 by default. */
    default long balance() {
        return 0L;
    }

    /**
     * Without money, only an amount of 0 or less can be paid. An offer carrying money therefore
     * ends as NO_MONEY.
     */
    default boolean canPay(long amount) {
        return amount <= 0L;
    }

    /** Takes money out, or false if there isn't enough. */
    default boolean withdraw(long amount) {
        // This is the same rule as canPay, so the check and the withdrawal always agree.
        return amount <= 0L;
    }

    /** Puts money in. */
    default void deposit(long amount) {}
}
