/*
 * Checks what Reassembler.accept returns for multi-part envelopes: a Message once every part of an
 * id has arrived, joined in part-number order, and null after a type or total clash, after a gap
 * above 20 000 between parts, or for a new id while 16 are pending.
 */
package com.talvoria.tradecompanion.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReassemblerTest {

    /**
     * The payload "<n>" lets the joined text show the order in which the parts were put together.
     */
    private static Envelope part(String id, int n, int total, String type) {
        return new Envelope("ab12", id, n, total, type, "<" + n + ">");
    }

    @Test
    void joinsPartsInAnyOrder() {
        Reassembler r = new Reassembler();
        assertNull(r.accept(part("m1", 3, 3, "OF"), 0));
        assertNull(r.accept(part("m1", 1, 3, "OF"), 0));
        assertEquals(new Reassembler.Message("ab12", "OF", "<1><2><3>"), r.accept(part("m1", 2, 3, "OF"), 0));
        assertEquals(0, r.pendingCount());
    }

    @Test
    void typeOrTotalMismatchDropsTheMessage() {
        Reassembler r = new Reassembler();
        r.accept(part("m1", 1, 2, "OF"), 0);
        // The clashing part discards part 1 as well, so the matching part 2 that follows still
        // gives null.
        assertNull(r.accept(part("m1", 2, 2, "CH"), 0));
        assertNull(r.accept(part("m1", 2, 2, "OF"), 0));
        r.accept(part("m2", 1, 2, "OF"), 0);
        assertNull(r.accept(part("m2", 2, 3, "OF"), 0));
        assertNull(r.accept(part("m2", 2, 2, "OF"), 0));
    }

    @Test
    void timeoutAndPendingLimit() {
        Reassembler r = new Reassembler();
        r.accept(part("m1", 1, 3, "OF"), 0);
        r.accept(part("m1", 2, 3, "OF"), 15_000);
        // Part 3 comes 35 000 after part 1 but only 20 000 after part 2, so the expected timeout
        // runs from the latest part.
        assertNotNull(r.accept(part("m1", 3, 3, "OF"), 35_000));
        r.accept(part("m2", 1, 2, "OF"), 0);
        assertNull(r.accept(part("m2", 2, 2, "OF"), 20_001));

        r.clear();
        for (int i = 0; i < 16; i++) r.accept(part("p" + i, 1, 2, "OF"), 0);
        assertNull(r.accept(part("late", 1, 2, "OF"), 0));
        assertNull(r.accept(part("late", 2, 2, "OF"), 0));
        assertEquals(16, r.pendingCount());
        // A one-part message completes at once despite the full table, and p0 still holds its
        // slot.
        assertNotNull(r.accept(part("solo", 1, 1, "CH"), 0));
        assertNotNull(r.accept(part("p0", 2, 2, "OF"), 0));
    }
}
