/*
 * Checks the rules the client's jobs rest on, on the same shared client and after the same
 * Game.reset. The cases cover TcPayload rejecting malformed bytes, opened data updating counts and
 * balance or leaving them, result messages unsealing a trade only on failure, probe replies being
 * judged, whispers and invites being dropped, staging splitting and taking back stacks, and large
 * money offers locking acceptance longer.
 */
package com.talvoria.tradecompanion;

import static com.talvoria.tradecompanion.Game.has;
import static com.talvoria.tradecompanion.Game.payload;
import static com.talvoria.tradecompanion.Game.run;
import static com.talvoria.tradecompanion.Game.ticks;
import static com.talvoria.tradecompanion.Game.whisper;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoria.tradecompanion.config.TradeConfig;
import com.talvoria.tradecompanion.model.TradeSession;
import com.talvoria.tradecompanion.protocol.TcPayload;
import com.talvoria.tradecompanion.trade.TradeManager;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the client's jobs rest on. */
class ClientRulesTest {

    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void payloadReadRejectsBadBytes() {
        assertNull(new TcPayload(new byte[0]).read());
        // The leading two bytes give the length, 5 here, but only two bytes follow, so the read
        // fails instead of throwing.
        assertNull(new TcPayload(new byte[] {0, 5, 'h', 'e'}).read(), "cut short");
        // 0xC3 opens a two-byte UTF-8 sequence and 'x' is no continuation byte, so decoding the
        // data fails.
        assertNull(new TcPayload(new byte[] {0, 1, 'a', 0, 3, (byte) 0xC3, 'x', 'y'}).read(), "broken UTF-8");
        assertNull(TcPayload.of("", "dato").read(), "empty type");
        // Two extra zero bytes after a valid message are ignored and the message still reads back
        // equal.
        byte[] extra = new byte[TcPayload.of("chat", "hola").bytes().length + 2];
        System.arraycopy(TcPayload.of("chat", "hola").bytes(), 0, extra, 0, extra.length - 2);
        assertEquals(new TcPayload.Message("chat", "hola"), new TcPayload(extra).read());
    }

    @Test
    void openedFieldsSetCountsAndBalanceOrLeaveThem() {
        // "Bob|3|700|2" sets the partner's trade count to 3, our balance to 700 and the count of
        // trades together to 2.
        payload("opened", "Bob|3|700|2");
        ticks(1);
        assertEquals(700, TradeManager.balance());
        assertEquals(2, TradeManager.tradesTogether("Bob"));
        // Non-numeric fields leave both counts as they were but drop the balance, which turns the
        // economy off.
        payload("opened", "Bob|x|mucho|y");
        ticks(1);
        assertEquals(3, TradeManager.tradesOf("Bob"), "an unreadable count keeps the previous one");
        assertEquals(2, TradeManager.tradesTogether("Bob"));
        assertFalse(TradeManager.hasEconomy(), "an unreadable balance means no economy");
        payload("opened", "Bob|5||");
        ticks(1);
        assertEquals(5, TradeManager.tradesOf("Bob"));
        assertFalse(TradeManager.hasEconomy());
        // An opened frame with only a name still opens a session, here a new one for a different
        // partner, and the window after two ticks.
        payload("opened", "Dan");
        ticks(2);
        assertEquals("Dan", TradeManager.session().partner, "another partner gets a new session");
        assertEquals("TradeScreen", Game.screen().getClass().getSimpleName());
    }

    @Test
    void resultFailureUnsealsAndSuccessDoesNot() {
        payload("hello", "1");
        payload("opened", "Bob|0||0");
        payload("offer", "minecraft:dirt");
        ticks(2);
        TradeSession session = TradeManager.session();
        TradeManager.sendAccept();
        payload("accept", session.theirFingerprint());
        ticks(1);
        // Both sides accepted the same fingerprint, so the session is sealed while the server
        // settles.
        assertEquals(TradeSession.State.SEALED, session.state());
        payload("result", "Intercambio completado, esperando");
        ticks(1);
        // A result that does not report failure leaves the trade sealed.
        assertEquals(TradeSession.State.SEALED, session.state());
        payload("result", "A Bob le falta: minecraft:dirt x1");
        List<String> out = ticks(1);
        // A failure result reopens negotiation, plays the bass sound and posts the server's text
        // as the newest chat line.
        assertEquals(TradeSession.State.NEGOTIATING, session.state());
        assertTrue(has(out, "[sound] minecraft:block.note_block.bass"));
        assertEquals("A Bob le falta: minecraft:dirt x1", session.chat().get(session.chat().size() - 1).text());
    }

    @Test
    void probeReportsChangedCutAndUnreadableReplies() {
        String sample = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_:/()!?,+";
        run("/tc probe");
        // In the sample '?' sits at index 69 (26 lower, 26 upper, 10 digits, then -_:/()! fill 62
        // to 68), so replacing it makes 69 the first differing position.
        List<String> out = run("chat Ana te susurra: TC1.Ana.prb.1.1.PB." + sample.replace('?', 'x'));
        assertTrue(has(out, "primero distinto en la posicion 69"));
        assertTrue(has(out, "Hay caracteres que el servidor no deja pasar."));
        run("/tc probe");
        // Only the first 40 characters come back, which the probe reports as cut.
        out = run("chat Ana te susurra: TC1.Ana.prb.1.1.PB." + sample.substring(0, 40));
        assertTrue(has(out, "vuelto:  40 caracteres"));
        assertTrue(has(out, "Se corto."));
        run("/tc probe");
        // A reply with no parts after the id cannot be read.
        assertTrue(has(run("chat Ana te susurra: TC1.Ana.prb"), "no se pudo leer"));
        // Each probe is answered once; with none pending, our own echo is hidden and produces no
        // output.
        assertTrue(run("chat Ana te susurra: TC1.Ana.prb.1.1.PB." + sample).isEmpty(), "no probe pending: an own echo");
    }

    @Test
    void whispersFromOurselvesOrStrangersAreDroppedAndInvitesWhileBusyRefused() {
        run("/tc trade Bob");
        whisper("Bob", "OK", "");
        TradeSession session = TradeManager.session();
        // Offers from ourselves or from someone who is not the partner leave the session's view of
        // their offer empty.
        assertTrue(whisper("Ana", "OF", "minecraft:stone").isEmpty());
        assertTrue(whisper("Carl", "OF", "minecraft:stone").isEmpty());
        assertTrue(session.theirs().isEmpty());
        // An invite while busy is answered at once with a BY carrying "ocupado" and is not stored
        // as pending.
        assertTrue(has(whisper("Carl", "HI", ""), "> /msg Carl TC1.Ana."));
        assertTrue(Game.out.get(Game.out.size() - 1).endsWith(".BY.ocupado"));
        assertNull(TradeManager.pendingInvite());
        TradeManager.close("x", false);
        TradeCompanionClient.config().acceptFrom = TradeConfig.Who.NOBODY;
        payload("invited", "Dan");
        ticks(1);
        // acceptFrom applies to invites that come from the plugin, not only to whispered ones.
        assertNull(TradeManager.pendingInvite(), "NOBODY drops the plugin's invites too");
    }

    @Test
    void stagingHalvesMergesAndTakesBack() {
        run("give 0 diamond 10", "chat Bob te susurra: TC1.Bob.a.1.1.HI.", "/tc accept");
        ticks(1);
        int top = Game.top(false, false);
        String inv = "76 " + (top + 164);
        String cell = "130 " + (top + 63);
        // Right click takes half of a stack, shift click moves one over whole and right click on
        // the cell takes part back, so the offer finally sent is 5 diamonds.
        run("click " + inv + " right", "click " + cell, "click " + inv + " shift", "click " + cell + " right");
        // While a stack is held, escape only drops it and leaves the window open.
        assertFalse(has(run("key 256"), "[screen]"), "ESC first drops the stack in hand");
        assertTrue(has(ticks(20), ".OF.minecraft:diamond*5"));
        // Shift click on the staged cell takes the stack back, and the next send carries an empty
        // offer.
        run("click " + cell + " shift");
        assertTrue(has(ticks(20), ".OF."));
        assertTrue(TradeManager.session().mine().isEmpty());
    }

    @Test
    void bigMoneyLocksTheAcceptLonger() {
        payload("hello", "1");
        payload("opened", "Bob|0|1000|0");
        ticks(2);
        // With the money row the panel top is max(4, (320 - 288) / 2) = 16.
        int top = Game.top(false, true);
        run("click 90 " + (top + 120), "type 3009");
        Game.host.line("key 257");
        // The enter key is sent straight to the host, and the money offer goes out as a plugin
        // message.
        assertTrue(Game.sentPayloads().contains("offer $300"), Game.sentPayloads().toString());
        ticks(30);
        run("click 100 " + (top + 267));
        // With money in the offer, the button still does nothing 30 ticks later.
        assertFalse(Game.sentPayloads().stream().anyMatch(p -> p.startsWith("accept")));
        ticks(50);
        run("click 100 " + (top + 267));
        // After 80 ticks in all the accept goes through; 40 ticks was enough for an offer without
        // money in job13.
        assertNotNull(Game.sentPayloads().stream().filter(p -> p.startsWith("accept")).findFirst().orElse(null));
    }
}
