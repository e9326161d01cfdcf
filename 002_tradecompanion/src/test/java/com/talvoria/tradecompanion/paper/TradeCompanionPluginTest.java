/*
 * Drives the whole plugin through TestServer. Players join with or without the channel, send
 * channel messages and commands, and the tests read back the payloads and chat each player was
 * sent. A trade runs invite, join, an offer from each side, and an accept carrying each side's
 * fingerprint. Completing it moves items and money through the configured economy and records a
 * receipt. A failure is reported to both players and leaves their inventories as they were.
 * Because payloads and chat remove what they return, each assertion sees only what arrived since
 * the previous read of that kind.
 */
package com.talvoria.tradecompanion.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoria.tradecompanion.model.Offer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ServerHost;
import stubs.ServerPlayer;

/** Jobs 17 to 25, through the plugin on the stand-in server. */
class TradeCompanionPluginTest {

    @TempDir
    Path dir;

    /**
     * Fingerprints from the caller's side, its own offer first and the partner's second, matching
     * how TradeSession signs.
     */
    private static String fingerprint(String mine, String theirs) {
        return Offer.fingerprint(Offer.decode(mine), Offer.decode(theirs));
    }

    /** Both put up their offers and sign them. */
    private static void trade(TestServer server, ServerPlayer a, String offerA, ServerPlayer b, String offerB) {
        server.send(a, "offer", offerA);
        server.send(b, "offer", offerB);
        server.send(a, "accept", fingerprint(offerA, offerB));
        server.send(b, "accept", fingerprint(offerB, offerA));
    }

    @Test
    void enableSavesConfigAndDeclaresTheChannel() throws Exception {
        TestServer server = new TestServer(dir, null);
        // Enabling the plugin writes a default config.yml even when none was given.
        assertTrue(Files.exists(dir.resolve("plugins/TradeCompanion/config.yml")));
        server.join("Ana", true);
        // The first frame a joined player receives names the channel.
        assertEquals("tradecompanion:v1", server.frames("Ana").get(0).text());
    }

    @Test
    void helloIsAnsweredWithTheVersion() throws Exception {
        TestServer server = new TestServer(dir, null);
        ServerPlayer ana = server.join("Ana", true);
        server.send(ana, "hello", "1");
        assertEquals(List.of("hello 1.0.0"), server.payloads("Ana"));
    }

    @Test
    void inviteReachesAModdedPlayerAndIsRefusedOtherwise() throws Exception {
        TestServer server = new TestServer(dir, null);
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        ServerPlayer carla = server.join("Carla", true);
        server.join("Dani", false);
        server.send(ana, "invite", "Nadie");
        // The lowercase name still matches the inviter, so it is refused as a self-invite rather
        // than as an offline player.
        server.send(ana, "invite", "ana");
        server.send(ana, "invite", "Dani");
        assertEquals(List.of("Nadie no esta conectado.", "No podes intercambiar con vos mismo.",
                "Dani no tiene la mod de intercambios."), server.chat("Ana"));

        server.send(ana, "invite", "Beto");
        // The invitee gets an "invited" payload plus a chat hint, and the inviter gets a chat
        // confirmation.
        assertEquals(List.of("invited Ana"), server.payloads("Beto"));
        assertEquals(List.of("Ana te invito a intercambiar. Escribi /tc accept para aceptar."), server.chat("Beto"));
        assertEquals(List.of("Invitaste a Beto a intercambiar."), server.chat("Ana"));

        server.send(beto, "join", "Ana");
        server.send(carla, "invite", "Beto");
        // Once the invitee has joined a trade, a third player's invite is refused and no invite
        // reaches the invitee.
        assertEquals(List.of("Beto ya esta en un intercambio."), server.chat("Carla"));
        assertTrue(server.payloads("Beto").stream().noneMatch(line -> line.startsWith("invited")));
    }

    @Test
    void joinOpensWithCountsAndBalance() throws Exception {
        TestServer server = new TestServer(dir, 500.0);
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        server.send(beto, "join", "Ana");
        // Joining without an invitation is refused.
        assertEquals(List.of("No tenes ninguna invitacion de Ana."), server.chat("Beto"));

        server.open(ana, beto);
        // A first trade with empty offers runs its course and its payloads are drained, so the
        // next assertions see only the second opening.
        trade(server, ana, "", beto, "");
        server.payloads("Ana");
        server.payloads("Beto");
        server.send(ana, "invite", "Beto");
        server.send(beto, "join", "Ana");
        // Both players see the partner's name and the 500 balance from the economy; the invitee
        // sees its invitation first.
        assertEquals(List.of("opened Beto|1|500|1"), server.payloads("Ana"));
        assertEquals(List.of("invited Ana", "opened Ana|1|500|1"), server.payloads("Beto"));
    }

    @Test
    void offersAndChatAreRelayedOnlyWhenChanged() throws Exception {
        TestServer server = new TestServer(dir, null);
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        server.open(ana, beto);
        server.send(ana, "offer", "minecraft:dirt*10");
        // The repeated identical offer is not relayed, so only one offer line arrives, followed by
        // the chat line.
        server.send(ana, "offer", "minecraft:dirt*10");
        server.send(ana, "chat", "hola");
        assertEquals(List.of("offer minecraft:dirt*10", "chat hola"), server.payloads("Beto"));
    }

    @Test
    void acceptMovesItemsAndMoneyOrExplainsWhyNot() throws Exception {
        TestServer server = new TestServer(dir, 500.0);
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        // Items given by console land in slot 0 of each inventory.
        server.host.console("give Ana 0 diamond_sword 1 damage=5 enchant=sharpness:5 name=Filo;Oscuro");
        server.host.console("give Beto 0 dirt 64");
        server.open(ana, beto);

        // A signature that fits no current pair of offers ends in a result saying the offer
        // changed and nothing moved.
        server.send(ana, "accept", "viejo");
        assertEquals(List.of("result La oferta cambio antes de cerrar. No se intercambio nada."), server.payloads("Ana"));

        // The offer names the sword "FiloOscuro" without the ';' in its real name, and it still
        // matches. The dirt side asks for 65 against 64 held, so both players learn the dirt side
        // is short and nothing moves.
        trade(server, ana, "minecraft:diamond_sword%5|sharpness=5#FiloOscuro", beto, "$200;minecraft:dirt*65");
        assertTrue(server.payloads("Ana").contains("result Beto ya no tiene lo que ofrecio."));
        assertTrue(server.payloads("Beto").contains("result Beto ya no tiene lo que ofrecio."));
        // The short player's chat lists what is missing and what slot 0 held.
        assertEquals(List.of("Falta: 65x dirt. En tu inventario se vio: 0:minecraft:dirt*64"), server.chat("Beto"));
        assertEquals("minecraft:diamond_sword", ServerHost.spec(ana.getInventory().getItem(0)).id());

        // With 60 dirt on offer, the trade completes.
        trade(server, ana, "minecraft:diamond_sword%5|sharpness=5#FiloOscuro", beto, "$200;minecraft:dirt*60");
        assertTrue(server.payloads("Ana").contains("closed Intercambio completado."));
        assertTrue(server.payloads("Beto").contains("closed Intercambio completado."));
        // The dirt goes into the slot the sword left. The sword lands in slot 1 of the other
        // inventory, next to the 4 dirt left in slot 0.
        assertEquals("minecraft:dirt 60", ServerHost.spec(ana.getInventory().getItem(0)).format());
        assertEquals("minecraft:diamond_sword 1 damage=5 enchant=sharpness:5 name=Filo;Oscuro",
                ServerHost.spec(beto.getInventory().getItem(1)).format());
        // 500 plus the 200 received gives 700, and the payer ends at 300.
        assertEquals(700, Wallet.balance(ana));
        assertEquals(300, Wallet.balance(beto));
        // Only the completed trade leaves a receipt; the failed attempt adds none.
        assertEquals(1, Receipts.read(server.host.plugin(), ana.getUniqueId(), 5).size());
    }

    @Test
    void closeAndQuitEndTheTrade() throws Exception {
        TestServer server = new TestServer(dir, null);
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        server.open(ana, beto);
        server.send(ana, "close", "cancelado");
        // Closing with a reason relays it to the partner only; the sender gets no payload.
        assertEquals(List.of("closed cancelado"), server.payloads("Beto"));
        assertEquals(List.of(), server.payloads("Ana"));

        server.open(ana, beto);
        // A partner leaving closes the trade for the player who stays.
        server.host.leave(beto);
        assertEquals(List.of("closed Beto se desconecto. Se cancelo el intercambio."), server.payloads("Ana"));
        assertNull(server.host.getPlayerExact("Beto"));
    }

    @Test
    void recibosListsNewestFirstOrSaysNone() throws Exception {
        TestServer server = new TestServer(dir, null);
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        server.command(ana, "recibos");
        // With no trades yet, the command answers with a single chat line saying so.
        assertEquals(List.of("Todavia no hiciste ningun intercambio."), server.chat("Ana"));
        server.host.console("give Ana 0 stone 3");
        server.open(ana, beto);
        trade(server, ana, "minecraft:stone*3", beto, "");
        server.command(ana, "recibos");
        List<String> lines = server.chat("Ana");
        assertEquals(1, lines.size());
        // The receipt names the partner and lists what was given and what was received.
        assertTrue(lines.get(0).endsWith(" con Beto: diste 3x stone, recibiste nada"), lines.get(0));
    }

    @Test
    void testEconomyKeepsBalancesInConfig() throws Exception {
        // The test economy starts each player at 1000 and keeps balances in config.yml.
        TestServer server = new TestServer(dir, null, "economia-de-prueba: true", "economia-de-prueba-saldo: 1000");
        ServerPlayer ana = server.join("Ana", true);
        ServerPlayer beto = server.join("Beto", true);
        server.open(ana, beto);
        // Only one side offers money, so 250 moves from the first player to the second, giving 750
        // and 1250, each saved under the player's UUID.
        trade(server, ana, "$250", beto, "");
        String saved = Files.readString(dir.resolve("plugins/TradeCompanion/config.yml"));
        assertTrue(saved.contains(ana.getUniqueId() + ": 750"), saved);
        assertTrue(saved.contains(beto.getUniqueId() + ": 1250"), saved);
    }
}
