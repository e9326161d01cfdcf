package com.talvoria.tradecompanion.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One trade between two players, as seen from the server.
 *
 * No Bukkit types, no inventories: where items come from and where
 * completed trades go is handled elsewhere.
 */
public final class TradeSession {

    /**
     * INVITING moves to NEGOTIATING on partnerJoined. NEGOTIATING moves to SEALED once both
     * accept. Any offer change or unseal moves SEALED back to NEGOTIATING.
     */
    public enum State {
        /** Waiting for the invited player to open the window. */
        INVITING,
        /** Window open for both sides, offers editable. */
        NEGOTIATING,
        /** Both accepted. Sealed: neither side can change anything. */
        SEALED,
        /** Finished one way or another. Nothing more will be accepted. */
        CLOSED
    }

    public record ChatLine(String who, String text) {}

    public final String partner;
    private State state;

    /** What the local side is putting up. */
    private Offer mine = Offer.EMPTY;
    /** What the partner is putting up, as last reported by their client. */
    private Offer theirs = Offer.EMPTY;
    private boolean iAccepted = false;
    private boolean theyAccepted = false;
    private final List<ChatLine> chat = new ArrayList<>();
    private String closedReason = "";

    public TradeSession(String partner, boolean iInvited) {
        this.partner = partner;
        // The invitee starts negotiating directly. The inviter waits for partnerJoined.
        this.state = iInvited ? State.INVITING : State.NEGOTIATING;
    }

    // --- Queries -------------------------------------------------------------

    public State state() { return state; }

    public Offer mine() { return mine; }

    public Offer theirs() { return theirs; }

    public boolean iAccepted() { return iAccepted; }

    public boolean theyAccepted() { return theyAccepted; }

    /**
     * This is the live list, so callers see later additions and removals.
     */
    public List<ChatLine> chat() { return chat; }

    public String closedReason() { return closedReason; }

    /** Monotonic counter, bumped whenever either offer changes. */
    private long revision = 0L;

    public long revision() { return revision; }

    /** Fingerprint of the trade as seen from the local side. */
    public String fingerprint() {
        return Offer.fingerprint(mine, theirs);
    }

    /** What the partner signs when they accept the same trade from their side. */
    public String theirFingerprint() {
        return Offer.fingerprint(theirs, mine);
    }

    // --- Mutations -----------------------------------------------------------

    public void partnerJoined() {
        if (state == State.INVITING) {
            state = State.NEGOTIATING;
        }
    }

    /**
     * Replace the local offer. Any change to the contents — items or money —
     * resets both accepts, including ones already made.
     */
    public boolean setMine(Offer offer) {
        // Offers are compared by their encoded form, so resending an identical offer keeps
        // existing accepts and returns false.
        if (offer.encode().equals(mine.encode())) return false;
        mine = offer;
        revision++;
        resetAccepts();
        return true;
    }

    /** Update the partner's offer as reported, resetting accepts. */
    public boolean setTheirs(Offer offer) {
        if (offer.encode().equals(theirs.encode())) return false;
        theirs = offer;
        revision++;
        resetAccepts();
        return true;
    }

    /**
     * Local accept. Changing anything later invalidates it, and a trade can
     * never be sealed around an agreement where both sides are putting in
     * nothing at all.
     * Returns the signature the caller must send along, or null.
     */
    public String accept() {
        if (state != State.NEGOTIATING) return null;
        // An accept is refused when both sides offer nothing at all.
        if (mine.isEmpty() && theirs.isEmpty()) return null;
        iAccepted = true;
        sealIfBoth();
        // Sealing changes no offer, so this fingerprint is the same one the accept covered.
        return fingerprint();
    }

    /**
     * The partner accepted, signing the fingerprint they saw. Rejected when
     * it doesn't match what we see now — that is the server enforcing
     * agreement instead of trusting that both screens agree.
     */
    public boolean partnerAccepted(String signature) {
        // Accepts are ignored once the trade is sealed or closed.
        if (state != State.NEGOTIATING) return false;
        // The partner signs from their side, so the comparison is against (theirs, mine), not
        // fingerprint().
        if (!theirFingerprint().equals(signature)) return false;
        theyAccepted = true;
        sealIfBoth();
        return true;
    }

    private void sealIfBoth() {
        if (iAccepted && theyAccepted) {
            state = State.SEALED;
        }
    }

    /** Reopen a sealed trade so both sides can touch the offers again. */
    public void unseal() {
        if (state != State.SEALED) return;
        state = State.NEGOTIATING;
        iAccepted = false;
        theyAccepted = false;
    }

    private void resetAccepts() {
        iAccepted = false;
        theyAccepted = false;
        // A change while sealed drops back to NEGOTIATING. INVITING and CLOSED are left as they
        // are.
        if (state == State.SEALED) {
            state = State.NEGOTIATING;
        }
    }

    public void addChat(String who, String text) {
        // At most 40 lines are kept, and the oldest is dropped first.
        if (chat.size() >= 40) chat.remove(0);
        chat.add(new ChatLine(who, text));
    }

    public void close(String reason) {
        // There is no state check, so a second close replaces the reason.
        state = State.CLOSED;
        closedReason = reason;
    }

    public boolean isOpen() {
        return state != State.CLOSED;
    }
}
