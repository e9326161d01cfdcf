package com.talvoria.tradecompanion.dev;

import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;
import com.talvoria.tradecompanion.model.TradeSession;
import com.talvoria.tradecompanion.protocol.Envelope;
import com.talvoria.tradecompanion.protocol.Packets;
import com.talvoria.tradecompanion.trade.TradeManager;

import java.util.List;

import net.minecraft.class_310;

/**
 * Desarrollo sin un servidor al lado: {@code /tc demo} inyecta un socio de prueba
 * que habla el protocolo con líneas inyectadas localmente, por el mismo camino
 * que recorren las líneas del canal real.
 */
public final class DemoPartner {

    private DemoPartner() {}

    public static final String NAME = "SocioDePrueba";

    /** La oferta inicial del socio. */
    private static final Offer FIRST = Offer.of(List.of(
            new TradeItem("minecraft:elytra", 1, "Elytras ROMPEHUESOS",
                    "unbreaking=4,mending=1"),
            new TradeItem("minecraft:diamond_block", 12, "", "")));

    /** Lo que aparece cuando te descuidás. */
    private static final Offer SWITCHED = Offer.of(List.of(
            new TradeItem("minecraft:dirt", 1, "", "")));

    public static void start() {
        // Any previous session, real or demo, is dropped so each demo starts from a clean state.
        TradeManager.close("reiniciando la demo", false);
        // The session must be installed before the lines below, so they have a session to land on.
        TradeManager.installLocalSession(new TradeSession(NAME, false));
        deliver(Packets.WELCOME, "");
        deliver(Packets.OFFER, FIRST.encode());
        deliver(Packets.CHAT, "hola! te dejo la elytra y 12 bloques");
        TradeManager.openScreen();
        TradeManager.tell("Socio de prueba conectado. La ventana abre en un instante.");
    }

    public static void accept() {
        TradeSession session = TradeManager.session();
        if (session == null) {
            TradeManager.tell("No hay demo abierta. Usá /tc demo primero.");
            return;
        }
        // The fingerprint matches the offers as they stand right now, so this acceptance should be
        // taken as valid.
        deliver(Packets.ACCEPT, Offer.fingerprint(session.theirs(), session.mine()));
    }

    /**
     * El cambio de último momento: acepta, te cambia la oferta por tierra, y te
     * vuelve a mandar la huella VIEJA esperando que estés cansado de mirar.
     */
    public static void tryScam() {
        TradeSession session = TradeManager.session();
        if (session == null) {
            TradeManager.tell("No hay demo abierta. Usá /tc demo primero.");
            return;
        }
        // This is taken before the switch. After SWITCHED arrives it no longer matches the offers,
        // so the second AC must not count.
        String oldFingerprint = Offer.fingerprint(session.theirs(), session.mine());
        deliver(Packets.ACCEPT, oldFingerprint);
        deliver(Packets.OFFER, SWITCHED.encode());
        deliver(Packets.ACCEPT, oldFingerprint);
        TradeManager.tell("El socio acepto, cambio la oferta por tierra, y volvio a mandar la huella vieja. "
                + "Mirá la ventana: no puede quedar en aceptado.");
    }

    public static void say(String text) {
        deliver(Packets.CHAT, Envelope.safe(text));
    }

    /**
     * Message ids cycle from "d0" to "d99".
     */
    private static int counter = 0;

    /** Mismos renglones que el canal, partidos igual si hiciera falta. */
    private static void deliver(String type, String data) {
        var client = class_310.method_1551();
        // With no client instance, nothing is delivered.
        if (client == null) return;
        for (Envelope part : Envelope.split(NAME, "d" + (counter++ % 100), type, data)) {
            // Each part is shaped like a received whisper, so it follows the same parsing path as
            // the real channel. Long data can yield several parts.
            TradeManager.injectLocal(
                    NAME + " te susurra: " + part.encode());
        }
    }
}
