package com.talvoria.tradecompanion.escrow;

import com.talvoria.tradecompanion.model.Offer;

/**
 * Executes a sealed trade across two inventories.
 * Rolls back on any failure so items never "half leave".
 */
public final class Escrow {

    /**
     * Every result but DONE is returned either before anything is withdrawn or after the withdrawn
     * money and taken items have been handed back.
     */
    public enum Result {
        DONE,
        NOT_ACCEPTED,
        MISMATCH,
        MISSING_A,
        MISSING_B,
        NO_MONEY_A,
        NO_MONEY_B,
        NO_ROOM_A,
        NO_ROOM_B,
        FAILED;

        public boolean ok() { return this == DONE; }
    }

    private Escrow() {}

    /**
     * Both offers must be signed by both sides; a missing signature means not accepted.
     * Signatures are fingerprints of what each player saw when they accepted,
     * so a last-second change to the open window is caught here.
     */
    public static <T> Result execute(TradeInventory<T> a, TradeInventory<T> b,
                                     Offer offerA, Offer offerB,
                                     String signatureA, String signatureB) {
        // A missing signature is reported before any comparison, so equals is never called on
        // null.
        if (signatureA == null || signatureB == null) {
            return Result.NOT_ACCEPTED;
        }
        // Each side signs from its own point of view: A's signature covers (offerA, offerB) and
        // B's the reverse order. This is the same pairing as TradeSession.fingerprint and
        // theirFingerprint.
        if (!signatureA.equals(Offer.fingerprint(offerA, offerB))
                || !signatureB.equals(Offer.fingerprint(offerB, offerA))) {
            return Result.MISMATCH;
        }
        if (!a.has(offerA)) {
            return Result.MISSING_A;
        }
        if (!b.has(offerB)) {
            return Result.MISSING_B;
        }

        // Money is part of the offer. Check it before anything leaves, so a
        // failure here still costs nobody a single item.
        if (!a.canPay(offerA.money())) {
            return Result.NO_MONEY_A;
        }
        if (!b.canPay(offerB.money())) {
            return Result.NO_MONEY_B;
        }

        if (!a.hasRoomFor(offerB)) {
            return Result.NO_ROOM_A;
        }
        if (!b.hasRoomFor(offerA)) {
            return Result.NO_ROOM_B;
        }

        // Money moves first and comes straight back if the items can't follow.
        // `canPay` was already checked above, so this only fails if a balance
        // changed in between.
        if (!a.withdraw(offerA.money())) {
            return Result.NO_MONEY_A;
        }
        if (!b.withdraw(offerB.money())) {
            // Only A's money has left at this point, so only that is put back.
            a.deposit(offerA.money());
            return Result.NO_MONEY_B;
        }

        T fromA = a.take(offerA);
        if (fromA == null) {
            refund(a, b, offerA, offerB);
            return Result.FAILED;
        }
        T fromB = b.take(offerB);
        if (fromB == null) {
            // A's items are already out. They go back before the money so that nothing stays
            // removed.
            a.giveBack(fromA);
            refund(a, b, offerA, offerB);
            return Result.FAILED;
        }

        // Delivery is crosswise: each side receives what the other gave up, items and money alike.
        a.receive(fromB);
        b.receive(fromA);
        a.deposit(offerB.money());
        b.deposit(offerA.money());
        return Result.DONE;
    }

    /** Puts the withdrawn money back after a failed trade. */
    private static <T> void refund(TradeInventory<T> a, TradeInventory<T> b,
                                   Offer offerA, Offer offerB) {
        // Only reached after both withdrawals succeeded, so both amounts are returned.
        a.deposit(offerA.money());
        b.deposit(offerB.money());
    }

    /** Plain-language reason for the chat after a closed trade. */
    public static String explain(Result result, String nameA, String nameB) {
        // The switch expression must cover every Result, so adding a constant without a message
        // here fails to compile.
        return switch (result) {
            case DONE -> "Intercambio completado.";
            case NOT_ACCEPTED -> "Falta que acepten los dos.";
            case MISMATCH -> "La oferta cambio antes de cerrar. No se intercambio nada.";
            case MISSING_A -> nameA + " ya no tiene lo que ofrecio.";
            case MISSING_B -> nameB + " ya no tiene lo que ofrecio.";
            case NO_MONEY_A -> nameA + " no tiene la plata que ofrecio.";
            case NO_MONEY_B -> nameB + " no tiene la plata que ofrecio.";
            case NO_ROOM_A -> nameA + " no tiene lugar en el inventario.";
            case NO_ROOM_B -> nameB + " no tiene lugar en el inventario.";
            case FAILED -> "No se pudo completar. Nadie perdio nada.";
        };
    }
}
