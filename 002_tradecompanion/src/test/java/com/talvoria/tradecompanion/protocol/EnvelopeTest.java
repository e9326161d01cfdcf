/*
 * Checks Envelope, the chat-line format for channel data. decode finds the marker inside a line
 * and validates its fields. split cuts data into at most 12 numbered parts that each fit a line
 * and rejoin in order. safe cleans text for chat.
 */
package com.talvoria.tradecompanion.protocol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class EnvelopeTest {

    @Test
    void decodeReadsFromTheMarkerAndRejectsBadLines() {
        // Text before the marker is skipped, and the data keeps its own dots after the sixth
        // field.
        assertEquals(new Envelope("ab12", "m1", 2, 3, "OF", "$5;x.y"),
                Envelope.decode("<Ana> susurra: TC1.ab12.m1.2.3.OF.$5;x.y"));
        // Rejected cases: null, no marker, too few fields, part 0, a part above its total, a total
        // of 13, a part that is not a number, and empty ids.
        for (String bad : new String[] {null, "hola", "TC1.ab.m1.1.1", "TC1.ab.m1.0.1.OF.x",
                "TC1.ab.m1.3.2.OF.x", "TC1.ab.m1.13.13.OF.x", "TC1.ab.m1.x.1.OF.x",
                "TC1..m1.1.1.OF.x", "TC1.ab..1.1.OF.x"}) {
            assertNull(Envelope.decode(bad), bad);
        }
    }

    @Test
    void splitFitsTheLineAndRejoins() {
        String data = "abc.".repeat(100);
        List<Envelope> parts = Envelope.split("ab12", "m001", "OF", data);
        // At the default line length each part carries 173 characters with these ids, so 400
        // characters need 3 parts.
        assertEquals(3, parts.size());
        StringBuilder joined = new StringBuilder();
        for (Envelope e : parts) {
            assertTrue(e.encode().length() <= Envelope.MAX_LINE);
            Envelope back = Envelope.decode(e.encode());
            assertEquals(e, back);
            joined.append(back.data());
        }
        assertEquals(data, joined.toString());

        // Empty data still yields one part, numbered 1 of 1.
        assertEquals(List.of(new Envelope("ab12", "m001", 1, 1, "BY", "")), Envelope.split("ab12", "m001", "BY", ""));
        // One character beyond 12 full parts gives no parts at all.
        assertEquals(List.of(), Envelope.split("ab12", "m001", "OF", "x".repeat(173 * 12 + 1)));
        assertEquals(12, Envelope.split("ab12", "m001", "OF", "x".repeat(173 * 12)).size());
    }

    @Test
    void splitWithMaxLine() {
        List<Envelope> parts = Envelope.split("ab12", "m001", "CH", "x".repeat(100), 60);
        assertEquals(4, parts.size());
        for (Envelope e : parts) assertTrue(e.encode().length() <= 60);
        // At a 42-character line, even a single character of data yields no parts.
        assertEquals(List.of(), Envelope.split("ab12", "m001", "CH", "x", 42));
    }

    @Test
    void safeCleansText() {
        // Formatting codes after '§' and accents are stripped, '.' and '¿' are dropped, and the
        // ends are trimmed; '?' and ',' stay.
        assertEquals("Hola, senor Que tal? Nandu", Envelope.safe("  §aHola, señor. ¿Qué tal? §lÑandú§r "));
    }
}
