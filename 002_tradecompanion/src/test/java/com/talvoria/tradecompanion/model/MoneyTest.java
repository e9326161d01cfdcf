/*
 * Checks that Money formats amounts with a dollar sign and dots between thousands, and parses such
 * text back, reading an empty string as zero.
 */
package com.talvoria.tradecompanion.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoneyTest {

    @Test
    void formatAndParse() {
        assertEquals("$1.500", Money.format(1500));
        assertEquals("$0", Money.format(0));
        assertEquals("$1.234.567", Money.format(1_234_567));
        assertEquals(1_234_567L, Money.parse("1.234.567"));
        assertEquals(0L, Money.parse(""));
    }
}
