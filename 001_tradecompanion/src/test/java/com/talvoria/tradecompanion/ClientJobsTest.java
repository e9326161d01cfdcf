/*
 * Drives the mod through the one shared client in Game, one test per user-facing job. The inputs
 * are typed commands, whispers built as protocol envelopes, server plugin frames, ticks and screen
 * clicks; the checks read the captured output lines, the session held by TradeManager and the
 * payloads sent. Every test starts from Game.reset, which closes any trade and clears the screen,
 * inventory, channels and output, and restores whisperCommand, hideProtocol and acceptFrom. It
 * does not restore maxLineLength, so tests that change it put back 190 in a finally block. Two
 * tests sleep past a 1.5 s gesture window and one moves a private timestamp by reflection, because
 * those rules read wall-clock time.
 */
package com.talvoria.tradecompanion;

import static com.talvoria.tradecompanion.Game.has;
import static com.talvoria.tradecompanion.Game.run;
import static com.talvoria.tradecompanion.Game.ticks;
import static com.talvoria.tradecompanion.Game.whisper;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;
import com.talvoria.tradecompanion.model.TradeSession;
import com.talvoria.tradecompanion.protocol.Envelope;
import com.talvoria.tradecompanion.protocol.TcPayload;
import com.talvoria.tradecompanion.text.Lang;
import com.talvoria.tradecompanion.trade.TradeManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test per job of part 001, through the mod as the stand-in client starts it. */
class ClientJobsTest {

    @BeforeEach
    void reset() {
        // The client, config and TradeManager are static and shared by every test, so without this
        // reset a trade, screen or output line left by one test would leak into the next.
        Game.reset();
    }

    @Test
    void job01_loadRegistersConfigChannelFilterTickAndCommands() {
        assertTrue(Files.exists(Path.of("target/test-run/Ana/config/tradecompanion.json")));
        // Both the client-to-server payload type and a receiver for the same channel id must be
        // registered, or the plugin path in job11 could neither send nor hear frames.
        assertTrue(PayloadTypeRegistry.playC2S().get(TcPayload.ID.id()) != null);
        assertTrue(ClientPlayNetworking.receivers().contains(TcPayload.ID.id()));
        // After reset hideProtocol is true, so a whispered CH envelope produces no visible chat
        // line at all.
        assertFalse(has(whisper("Bob", "CH", "hola"), "[chat]"), "the chat filter hides protocol lines");
        assertTrue(has(run("/tc"), "/tc trade <jugador>"));
    }

    @Test
    void job02_bareTcPrintsUsage() {
        List<String> out = run("/tc");
        assertTrue(has(out, "[chat] /tc trade <jugador> · /tc accept"));
        assertTrue(has(out, "/tc demo · /tc demo accept · /tc demo scam"));
    }

    @Test
    void job03_inviteWhispersHiAndRefusesWhenBusyOrUnsendable() {
        List<String> out = run("/tc trade Bob");
        // The pattern holds the sender, a three-character message id, the two 1 fields (as
        // Game.whisper also passes them) and the HI type, with nothing after the final dot.
        assertTrue(out.stream().anyMatch(line -> line.matches("> /msg Bob TC1\\.Ana\\.\\w{3}\\.1\\.1\\.HI\\.")));
        assertTrue(has(out, Lang.get("tradecompanion.msg.invited", "Bob")));
        // The first invite already keeps a session, so a second one is refused and names the
        // partner already invited.
        assertTrue(has(run("/tc trade Carl"), Lang.get("tradecompanion.msg.busy", "Bob")));
        Game.reset();
        TradeCompanionClient.config().maxLineLength = 20;
        try {
            // A 20-character limit leaves the invite unsendable, and the failed invite must also
            // leave no session behind.
            assertTrue(has(run("/tc trade Bob"), Lang.get("tradecompanion.msg.invite_failed")));
            assertNull(TradeManager.session());
        } finally {
            // Game.reset does not touch this field, so the limit is restored here even if an
            // assertion above fails.
            TradeCompanionClient.config().maxLineLength = 190;
        }
    }

    @Test
    void job04_acceptAnswersThePendingInvite() {
        // Before any HI arrives there is nothing to accept.
        assertTrue(has(run("/tc accept"), Lang.get("tradecompanion.msg.no_invite")));
        assertTrue(has(whisper("Bob", "HI", ""), Lang.get("tradecompanion.msg.invited_you", "Bob")));
        assertTrue(has(run("/tc accept"), ".OK."));
        // The trade window opens on the next tick, not inside the command handler, so the command
        // output alone would not show it.
        assertTrue(has(ticks(1), "[screen] TradeScreen"));
        // Accepting consumes the pending invite, so a repeat finds none.
        assertTrue(has(run("/tc accept"), Lang.get("tradecompanion.msg.no_invite")));
    }

    @Test
    void job05_closeEndsTheTradeAndTellsThePartner() {
        whisper("Bob", "HI", "");
        run("/tc accept");
        List<String> out = run("/tc close");
        // The BY envelope carries the reason as a text key, not as translated text; out is printed
        // if the match fails.
        assertTrue(out.stream().anyMatch(line -> line.matches("> /msg Bob TC1\\.Ana\\.\\w{3}\\.1\\.1\\.BY\\.tradecompanion\\.closed\\.by_hand")), out.toString());
        assertNull(TradeManager.session());
    }

    @Test
    void job06_statusTellsPluginAndChannel() {
        assertTrue(has(run("/tc status"), "[chat] plugin: no detectado | canal declarado por el servidor: no"));
        // First the server declares the mod channel. Then the plugin answers hello with version
        // 2.1. Both take effect only after a tick, which the status line then reports.
        Game.host.frame(new stubs.Link.Frame("channels", "minecraft:brand,tradecompanion:v1", new byte[0]));
        Game.payload("hello", "2.1");
        ticks(1);
        assertTrue(has(run("/tc status"), "[chat] plugin: si (v2.1) | canal declarado por el servidor: si"));
    }

    @Test
    void job07_probeComesBackEqual() {
        List<String> out = run("/tc probe");
        // The probe whispers to ourselves, so its outgoing line is picked out to be fed back as
        // the server's echo.
        String sent = out.stream().filter(line -> line.startsWith("> /msg Ana ")).findFirst().orElseThrow();
        // A partner's envelope arriving while the probe is pending is handled as a normal invite,
        // not mistaken for the probe reply.
        assertTrue(has(whisper("Bob", "HI", ""), Lang.get("tradecompanion.msg.invited_you", "Bob")), "a partner's line is no probe");
        out = run("chat Ana te susurra: " + sent.substring("> /msg Ana ".length()));
        assertTrue(has(out, "Sonda OK en"), out.toString());
        assertFalse(has(out, "te susurra"), "the probe's line is hidden");
    }

    @Test
    void job08_demoOpensTheWindowAgainstTheTestPartner() {
        run("/tc demo");
        assertTrue(has(ticks(1), "[screen] TradeScreen"));
        TradeSession session = TradeManager.session();
        assertEquals("SocioDePrueba", session.partner);
        assertEquals(List.of("minecraft:elytra", "minecraft:diamond_block"),
                session.theirs().items().stream().map(TradeItem::itemId).toList());
        // Text after the demo subcommand is posted into the session chat as its newest line.
        run("/tc demo che, apurate");
        assertEquals("che, apurate", session.chat().get(session.chat().size() - 1).text());
        run("/tc demo accept");
        assertTrue(session.theyAccepted());
        // The scam step swaps the partner's offer for dirt after they accepted. That clears their
        // acceptance and adds the mismatch warning to the chat.
        run("/tc demo scam");
        assertFalse(session.theyAccepted());
        assertEquals(List.of("minecraft:dirt"), session.theirs().items().stream().map(TradeItem::itemId).toList());
        assertEquals(Lang.get("tradecompanion.msg.mismatch", "SocioDePrueba"), session.chat().get(session.chat().size() - 1).text());
    }

    @Test
    void job09_sneakRightClickInvitesOrAcceptsOncePerGesture() throws InterruptedException {
        // The gesture is typed as "use" plus the target player; on someone with no pending invite
        // it sends an invite.
        assertTrue(has(run("use Bob"), ".HI."));
        TradeManager.close("x", false);
        // The 1.5 s gesture cooldown still applies after the trade is closed, so this second
        // gesture produces no output at all.
        assertTrue(run("use Bob").isEmpty(), "a second gesture within 1.5 s does nothing");
        // 1600 ms clears the 1.5 s window; shorter sleeps would make the next gestures no-ops.
        Thread.sleep(1600);
        whisper("Carl", "HI", "");
        // With a pending invite from this player, the gesture accepts it instead of inviting, and
        // the session goes straight to NEGOTIATING.
        assertTrue(has(run("use Carl"), "> /msg Carl"));
        assertEquals("Carl", TradeManager.session().partner);
        assertEquals(TradeSession.State.NEGOTIATING, TradeManager.session().state());
        Thread.sleep(1600);
        // The cooldown has passed again, so only the open trade explains why nothing is sent.
        assertTrue(run("use Dan").isEmpty(), "nothing new while a trade is open");
    }

    @Test
    void job10_whisperedProtocolDrivesTheSession() {
        whisper("Bob", "HI", "");
        run("/tc accept");
        TradeSession session = TradeManager.session();
        Offer offer = Offer.of(List.of(new TradeItem("minecraft:diamond", 5, "Brillante_y_muy_bonito_diamante", "unbreaking=3"),
                new TradeItem("minecraft:emerald", 7, "Otra_cosa_con_un_nombre_bastante_largo", "")));
        // Long item names push the encoded offer past 60 characters, so it splits into several
        // numbered parts; the loop feeds each part as its own whisper.
        List<Envelope> parts = Envelope.split("Bob", "m2", "OF", offer.encode(), 60);
        assertTrue(parts.size() > 1);
        for (Envelope part : parts) assertFalse(has(run("chat Bob te susurra: " + part.encode()), "[chat]"));
        // The session reassembles the parts into an offer equal to the one sent.
        assertEquals(offer, session.theirs());
        whisper("Bob", "CH", "hola");
        assertEquals("hola", session.chat().get(0).text());
        // AC counts as their acceptance only when it carries the fingerprint of their current
        // offer.
        whisper("Bob", "AC", session.theirFingerprint());
        assertTrue(session.theyAccepted());
        // With hideProtocol off, the closing envelope shows raw in chat; reset turns hiding back
        // on.
        TradeCompanionClient.config().hideProtocol = false;
        assertTrue(has(whisper("Bob", "BY", "me voy"), "[chat] Bob te susurra: TC1.Bob"));
        assertNull(TradeManager.session());
        // The BY data ends the session and is kept as part of its close reason.
        assertTrue(session.closedReason().contains("me voy"));
    }

    @Test
    void job11_serverLinkHelloAndPluginMessagesDriveTheSession() {
        Game.host.frame(new stubs.Link.Frame("channels", "tradecompanion:v1", new byte[0]));
        // The join event is fired by hand, as the loader would on joining a world, to start the
        // plugin handshake.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(Game.host.client.method_1562(), null, Game.host.client);
        ticks(39);
        // The hello frame goes out on the 40th tick after joining: none after 39, exactly one
        // after one more.
        assertTrue(Game.sentPayloads().isEmpty());
        ticks(1);
        assertEquals(List.of("hello 1"), Game.sentPayloads());
        Game.payload("hello", "1.0");
        assertTrue(has(ticks(1), Lang.get("tradecompanion.msg.plugin_found")));
        // Once the plugin has answered, the missing-plugin warning never comes.
        assertFalse(has(ticks(45), Lang.get("tradecompanion.msg.no_plugin")));

        run("/tc trade Bob");
        // With the plugin present, the invite goes as a plugin message, not as a whisper; index 0
        // is the hello.
        assertEquals("invite Bob", Game.sentPayloads().get(1));
        Game.payload("invited", "Carl");
        ticks(1);
        assertEquals("Carl", TradeManager.pendingInvite());
        run("/tc accept");
        assertEquals("join Carl", Game.sentPayloads().get(2));
        // The opened data is partner|partner's trade count|our balance|trades together. Two ticks
        // pass before the window shows.
        Game.payload("opened", "Carl|4|1500|2");
        assertTrue(has(ticks(2), "[screen] TradeScreen"));
        assertEquals(4, TradeManager.tradesOf("Carl"));
        assertEquals(1500, TradeManager.balance());
        TradeSession session = TradeManager.session();
        // The offer text lists item id and count as id*count.
        Game.payload("offer", "minecraft:diamond*3");
        Game.payload("chat", "hola");
        assertTrue(has(ticks(1), "[sound] minecraft:block.note_block.pling"));
        assertEquals("hola", session.chat().get(0).text());
        Game.payload("accept", session.theirFingerprint());
        assertTrue(has(ticks(1), "[sound] minecraft:entity.experience_orb.pickup"));
        assertTrue(session.theyAccepted());
        // A closed frame ends the session with the level-up sound and prints its text with the
        // [Trade] prefix.
        Game.payload("closed", "Intercambio completado.");
        List<String> out = ticks(1);
        assertTrue(has(out, "[sound] minecraft:entity.player.levelup"));
        assertTrue(has(out, "[chat] [Trade] Intercambio completado."));
        assertNull(TradeManager.session());

        // Joining again with no hello answer makes the missing-plugin warning appear within 80
        // ticks.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(Game.host.client.method_1562(), null, Game.host.client);
        assertTrue(has(ticks(80), Lang.get("tradecompanion.msg.no_plugin")));
    }

    @Test
    void job12_unansweredWhisperInviteExpires() throws ReflectiveOperationException {
        run("/tc trade Bob");
        assertFalse(has(ticks(1), "[chat]"));
        // invitedAt is a private static timestamp, so the test moves it 25 s into the past instead
        // of waiting for the expiry.
        Field invitedAt = TradeManager.class.getDeclaredField("invitedAt");
        invitedAt.setAccessible(true);
        invitedAt.setLong(null, System.currentTimeMillis() - 25_000);
        List<String> out = ticks(1);
        assertTrue(has(out, Lang.get("tradecompanion.msg.invite_expired", "Bob")));
        // An expired invite is also withdrawn from the partner with a BY carrying the no_answer
        // key.
        assertTrue(has(out, "> /msg Bob TC1.Ana.") && has(out, ".BY.tradecompanion.closed.no_answer"), "Bob is told");
        assertNull(TradeManager.session());
        whisper("Carl", "HI", "");
        // An incoming BY carrying a known key is shown translated, and it drops that player's
        // pending invite.
        assertTrue(has(whisper("Carl", "BY", "tradecompanion.closed.no_answer"), "Carl cerró el intercambio: sin respuesta"));
        assertNull(TradeManager.pendingInvite(), "the invite Carl dropped can no longer be accepted");
    }

    @Test
    void job13_windowStagesAnOfferAndSendsItAfterTheDelay() {
        // The invite is whispered as a raw envelope line here, so the diamonds are already in slot
        // 0 when the window opens.
        run("give 0 diamond 10", "chat Bob te susurra: TC1.Bob.a.1.1.HI.", "/tc accept");
        ticks(1);
        // Game.top(false, false) is max(4, (320 - 268) / 2) = 26, so the clicks land at y 190
        // (inventory slot) and y 89 (offer cell).
        int top = Game.top(false, false);
        run("click 76 " + (top + 164), "click 130 " + (top + 63));
        // A change is sent only after a delay: nothing after 19 ticks, the OF line on the 20th.
        assertFalse(has(ticks(19), ".OF."));
        assertTrue(has(ticks(1), ".OF.minecraft:diamond*10"));
        ticks(1);
        // One tick after the offer went out, the accept button at y 273 is still locked and
        // answers with the bass sound.
        assertTrue(has(run("click 100 " + (top + 247)), "[sound] minecraft:block.note_block.bass"), "locked after a change");
        ticks(19);
        // Nineteen ticks later the same click sends AC and marks our side accepted.
        assertTrue(has(run("click 100 " + (top + 247)), ".AC."));
        assertTrue(TradeManager.session().iAccepted());
        // Escape (key 256) closes the window and tells the partner, with the window key as reason.
        List<String> out = run("key 256");
        assertTrue(has(out, ".BY.tradecompanion.closed.window"));
        assertTrue(has(out, "[screen] none"));
    }

    @Test
    void job14_configIsReadWrittenAndUsed() throws IOException {
        assertEquals(190, TradeCompanionClient.config().maxLineLength);
        run("config");
        assertEquals("ConfigScreen", Game.screen().getClass().getSimpleName());
        // The clicks focus the whisper command and hide-protocol fields, the key presses clear
        // them before typing, and escape saves and closes. The result shows in the file and in
        // later behaviour.
        run("click 210 45", "key 259", "key 259", "key 259", "type tell", "click 210 93", "key 259", "key 259",
                "key 259", "key 259", "type false", "key 256");
        assertTrue(Files.readString(Path.of("target/test-run/Ana/config/tradecompanion.json")).contains("\"whisperCommand\": \"tell\""));
        // The edited whisper command is used for the next invite at once.
        assertTrue(has(run("/tc trade Bob"), "> /tell Bob TC1."));
        assertTrue(has(whisper("Bob", "CH", "x"), "[chat] Bob te susurra"), "hideProtocol off shows protocol lines");
        TradeManager.close("x", false);
        // NOBODY makes an incoming HI produce no invitation message.
        TradeCompanionClient.config().acceptFrom = com.talvoria.tradecompanion.config.TradeConfig.Who.NOBODY;
        assertFalse(has(whisper("Bob", "HI", ""), Lang.get("tradecompanion.msg.invited_you", "Bob")));
    }

    @Test
    void job15_everyKeyTheCodeUsesHasAText() throws IOException {
        // Any quoted "tradecompanion." string in the main sources counts as a text key; the
        // relative path assumes the tests run from the module root.
        Pattern key = Pattern.compile("\"(tradecompanion\\.[a-z_.]+)\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                Matcher matcher = key.matcher(Files.readString(file));
                while (matcher.find()) {
                    // Lang.get returns the key itself when no text exists. Passing 1, 2, 3 fills
                    // up to three placeholders so formatting cannot fail.
                    assertFalse(Lang.get(matcher.group(1), 1, 2, 3).startsWith("tradecompanion."), matcher.group(1));
                }
            }
        }
    }

    @Test
    void job16_whispersAreSplitToTheConfiguredLength() {
        TradeCompanionClient.config().maxLineLength = 80;
        try {
            whisper("Bob", "HI", "");
            run("/tc accept");
            // The chat text is longer than 80 characters, so it has to be sent as several CH
            // parts.
            TradeManager.sendChat("una frase bastante larga para que no entre en una sola linea de ochenta caracteres");
            // Game.out still holds all output since reset, so this collects every CH line the chat
            // produced.
            List<String> out = Game.out.stream().filter(line -> line.contains(".CH.")).toList();
            assertTrue(out.size() > 1);
            // The limit applies to the envelope after the "/msg Bob " prefix, not to the whole
            // command.
            for (String line : out) assertTrue(line.substring("> /msg Bob ".length()).length() <= 80, line);
        } finally {
            TradeCompanionClient.config().maxLineLength = 190;
        }
    }
}
