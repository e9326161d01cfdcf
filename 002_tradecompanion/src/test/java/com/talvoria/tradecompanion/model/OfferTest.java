/*
 * Checks the Offer text encoding and its round trip, the clamping of bad counts, damage and money,
 * and the nine-line cap. It also checks that fingerprints depend on which side is which and on
 * money, but not on item order.
 */
package com.talvoria.tradecompanion.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class OfferTest {

    private static final TradeItem SWORD = new TradeItem("minecraft:diamond_sword", 1, "Espada", "sharpness:5,mending:1", 12);
    private static final TradeItem DIRT = new TradeItem("minecraft:dirt", 64, "", "");

    @Test
    void encodeDecodeRoundTrip() {
        Offer offer = Offer.of(List.of(SWORD, DIRT, new TradeItem("x", 3, "", "", 5)), 1500);
        // Money comes first as "$1500", then one item per ';'-separated part. A count of 1 and a
        // damage of 0 are left out, so the sword shows only "%12", then its enchantments after '|'
        // and its name after '#'.
        assertEquals("$1500;minecraft:diamond_sword%12|sharpness:5,mending:1#Espada;minecraft:dirt*64;x*3%5", offer.encode());
        assertEquals(offer, Offer.decode(offer.encode()));
        assertEquals(Offer.EMPTY, Offer.decode(Offer.EMPTY.encode()));
        assertEquals(Offer.of(List.of(), 7), Offer.decode("$7"));
        Offer named = Offer.of(List.of(new TradeItem("x", 1, "a;$9", "")));
        // The ';' is dropped from the name on the way through, while the '$' stays.
        assertEquals(Offer.of(List.of(new TradeItem("x", 1, "a$9", ""))), Offer.decode(named.encode()), "a ';' in a name splits nothing");
    }

    @Test
    void normalisation() {
        // A count of 0 becomes 1, null texts become empty, and a negative damage becomes 0.
        assertEquals(new TradeItem("x", 1, "", "", 0), new TradeItem("x", 0, null, null, -4));
        assertEquals(new TradeItem("x", 1, "", "", 0), TradeItem.decode("x*-2%-7"));
        assertEquals(0L, Offer.of(List.of(DIRT), -5).money());
        assertEquals(0L, Offer.decode("$-5;x").money());

        List<TradeItem> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add(new TradeItem("item" + i, 1, "", ""));
        // Only the first nine of ten lines are kept. This holds both when the offer is built and
        // when two encodings are joined with ';' and decoded.
        assertEquals(ten.subList(0, 9), Offer.of(ten).items());
        assertEquals(ten.subList(0, 9), Offer.decode(Offer.of(ten.subList(0, 5)).encode() + ";" + Offer.of(ten.subList(5, 10)).encode()).items());
    }

    @Test
    void fingerprintKeepsSidesButNotItemOrder() {
        Offer mine = Offer.of(List.of(SWORD, DIRT), 10);
        Offer theirs = Offer.of(List.of(), 0);
        String fp = Offer.fingerprint(mine, theirs);
        // Swapping which offer is mine gives a different fingerprint.
        assertNotEquals(fp, Offer.fingerprint(theirs, mine));

        List<TradeItem> reversed = new ArrayList<>(mine.items());
        Collections.reverse(reversed);
        assertEquals(fp, Offer.fingerprint(Offer.of(reversed, 10), theirs));
        assertNotEquals(fp, Offer.fingerprint(mine.withMoney(11), theirs));
    }
}
