/*
 * Checks TradeSession's accept handshake. accept returns the local fingerprint only once the
 * partner is present and something is on the table. partnerAccepted takes only the partner's own
 * fingerprint, and the two accepts together seal the session. Any real change to either offer, or
 * unseal, returns the session to negotiating with both accepts cleared. view builds one player's
 * side of a trade, so the other player's accept gives the signature to test with.
 */
package com.talvoria.tradecompanion.model;

import static org.junit.jupiter.api.Assertions.*;

import com.talvoria.tradecompanion.model.TradeSession.State;
import java.util.List;
import org.junit.jupiter.api.Test;

class TradeSessionTest {

    private static final Offer DIAMONDS = Offer.of(List.of(new TradeItem("minecraft:diamond", 3, "", "")));
    private static final Offer MONEY = Offer.of(List.of(), 500);

    /** Alice's and Bob's views of the same trade: Alice gives diamonds, Bob gives money. */
    private static TradeSession view(Offer mine, Offer theirs) {
        TradeSession s = new TradeSession("otro", false);
        s.setMine(mine);
        s.setTheirs(theirs);
        return s;
    }

    @Test
    void acceptNeedsAnOpenNonEmptyTable() {
        // With both offers empty, accept returns null.
        assertNull(new TradeSession("Bob", false).accept());
        // Built with true, the session refuses accept until partnerJoined is called, even with an
        // offer on the table.
        TradeSession s = new TradeSession("Bob", true);
        s.setTheirs(MONEY);
        assertNull(s.accept());
        s.partnerJoined();
        assertEquals(s.fingerprint(), s.accept());
    }

    @Test
    void partnerSignatureIsCheckedThenSealsAndUnseals() {
        TradeSession alice = view(DIAMONDS, MONEY);
        String bobSignature = view(MONEY, DIAMONDS).accept();

        // The local fingerprint is refused because the partner signs with the two sides swapped.
        assertFalse(alice.partnerAccepted(alice.fingerprint()));
        assertFalse(alice.partnerAccepted("0"));
        assertFalse(alice.theyAccepted());

        assertTrue(alice.partnerAccepted(bobSignature));
        assertEquals(State.NEGOTIATING, alice.state());
        alice.accept();
        assertEquals(State.SEALED, alice.state());
        // Once the session is sealed, further partner accepts are refused.
        assertFalse(alice.partnerAccepted(bobSignature));

        alice.unseal();
        assertEquals(State.NEGOTIATING, alice.state());
        assertFalse(alice.iAccepted() || alice.theyAccepted());
    }

    @Test
    void aChangeResetsBothAccepts() {
        TradeSession alice = view(DIAMONDS, MONEY);
        String bobSignature = view(MONEY, DIAMONDS).accept();
        alice.accept();
        alice.partnerAccepted(bobSignature);
        assertEquals(State.SEALED, alice.state());

        // An equal offer is not a change: setTheirs returns false and the seal holds.
        assertFalse(alice.setTheirs(Offer.of(List.of(), 500)));
        assertEquals(State.SEALED, alice.state());

        assertTrue(alice.setTheirs(MONEY.withMoney(499)));
        assertEquals(State.NEGOTIATING, alice.state());
        assertFalse(alice.iAccepted() || alice.theyAccepted());

        alice.accept();
        // theirFingerprint is what the partner would sign, so it is accepted here.
        alice.partnerAccepted(alice.theirFingerprint());
        assertTrue(alice.setMine(DIAMONDS.withMoney(1)));
        assertFalse(alice.iAccepted() || alice.theyAccepted());
    }
}
