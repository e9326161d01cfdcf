/*
 * Tracks one two-player trade: each side's offer, each side's acceptance signature, the last
 * activity time and whether it is finished. The intended order is `setOffer` calls, then `accept`
 * from both players, then `settle`. A real offer change wipes both signatures, so any acceptance
 * covers only the offers as they stood when it was given. `settle` hands the offers and signatures
 * to `Escrow.execute`. It then either ends the session or clears the acceptances so the session
 * can continue.
 */
package com.talvoria.tradecompanion.paper;

import com.talvoria.tradecompanion.escrow.Escrow;
import com.talvoria.tradecompanion.model.Offer;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Una sesión de intercambio gestionada por el propio servidor. */
public final class ServerTrade {

    /** Tiempo sin actividad tras el cual la sesión caduca. */
    public static final long TIMEOUT_MS = 5 * 60 * 1000L;

    /**
     * Methods here treat any UUID that is not `a` as `b`, so `involves` is the only check that
     * tells an outsider apart.
     */
    public final UUID a;
    public final UUID b;

    private Offer offerA = Offer.EMPTY;
    private Offer offerB = Offer.EMPTY;
    private String signatureA;
    private String signatureB;
    /**
     * `setOffer` and `accept` refresh this even when they return false. `expired` measures idle
     * time from it.
     */
    private long touched = System.currentTimeMillis();
    private boolean finished = false;

    public ServerTrade(UUID a, UUID b) {
        this.a = a;
        this.b = b;
    }

    public boolean involves(UUID player) { return a.equals(player) || b.equals(player); }
    public UUID partnerOf(UUID player) { return a.equals(player) ? b : a; }
    /**
     * The comparison is strict: with `touched` at 0, `now` 300000 is not expired, but 300001 is.
     */
    public boolean expired(long now) { return now - touched > TIMEOUT_MS; }
    public boolean finished() { return finished; }

    public Offer offerOf(UUID player) { return a.equals(player) ? offerA : offerB; }

    /** Un cambio real de oferta borra las dos aceptaciones. */
    public boolean setOffer(UUID player, Offer offer) {
        touched = System.currentTimeMillis();
        Offer current = offerOf(player);
        // Offers are compared by their encoded form, so sending the same offer again returns false
        // and keeps both acceptances.
        if (current.encode().equals(offer.encode())) {
            return false;
        }
        if (a.equals(player)) {
            offerA = offer;
        } else {
            offerB = offer;
        }
        signatureA = null;
        signatureB = null;
        return true;
    }

    /** Acepta exigiendo firmar también la oferta que se está viendo. */
    public boolean accept(UUID player, String signature) {
        touched = System.currentTimeMillis();
        // The fingerprint puts the accepting player's own offer first, so the two sides expect
        // differently ordered arguments.
        String expected = a.equals(player)
                ? Offer.fingerprint(offerA, offerB)
                : Offer.fingerprint(offerB, offerA);
        // A null or mismatched signature is rejected and leaves any earlier signature from that
        // player unchanged.
        if (signature == null || !signature.equals(expected)) {
            return false;
        }
        if (a.equals(player)) {
            signatureA = signature;
        } else {
            signatureB = signature;
        }
        return true;
    }

    public boolean bothAccepted() { return signatureA != null && signatureB != null; }
    public boolean acceptedBy(UUID player) { return (a.equals(player) ? signatureA : signatureB) != null; }

    /** Si falla, borra las aceptaciones y la sesión sigue abierta. */
    public Escrow.Result settle(Plugin plugin, Player playerA, Player playerB) {
        // Once finished, the trade reports NOT_ACCEPTED without calling `Escrow` again.
        if (finished) return Escrow.Result.NOT_ACCEPTED;
        Escrow.Result result = Escrow.execute(
                new BukkitInventory(playerA), new BukkitInventory(playerB),
                offerA, offerB, signatureA, signatureB);
        if (result.ok()) {
            finished = true;
        } else {
            // After a failed settlement, both players must accept again before another attempt.
            signatureA = null;
            signatureB = null;
        }
        return result;
    }

    /**
     * Closes the session without settling.
     */
    public void finish() { finished = true; }
}
