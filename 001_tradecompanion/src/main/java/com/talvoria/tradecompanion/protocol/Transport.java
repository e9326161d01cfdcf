package com.talvoria.tradecompanion.protocol;

import com.talvoria.tradecompanion.TradeCompanionClient;
import com.talvoria.tradecompanion.dev.DemoPartner;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Manda un paquete al otro jugador por whisper, con el comando configurado. No necesita el plugin
 * en el servidor.
 */
public final class Transport {
    private Transport() {}

    /** Tope de lineas de whisper por mensaje: si hace falta mas, no se manda. */
    public static final int MAX_LINES_PER_MESSAGE = 8;

    /** Parte el mensaje en sobres y los manda como whispers a {@code target}. */
    public static boolean send(String target, String type, String data) {
        if (DemoPartner.NAME.equals(target)) return true;   // modo prueba: no toca la red

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.method_1562() == null) return false;

        // Our own name travels in every envelope; onChatLine uses it to drop our whispers when
        // they come back.
        String me = client.field_1724.method_7334().getName();
        List<Envelope> parts = Envelope.split(me, newMessageId(), type, data,
                TradeCompanionClient.config().maxLineLength);
        // All or nothing: a message needing more than 8 envelopes sends nothing, never a partial
        // message.
        if (parts.isEmpty() || parts.size() > MAX_LINES_PER_MESSAGE) {
            return false;
        }

        class_634 network = client.method_1562();
        // With command "msg" and target "Ana", each line is "msg Ana " followed by the encoded
        // envelope.
        String command = TradeCompanionClient.config().whisperCommand;
        for (Envelope part : parts) {
            // El comando se manda sin la barra inicial.
            network.method_45730(command + " " + target + " " + part.encode());
        }
        return true;
    }

    /**
     * 36^3 = 46,656 possible ids, picked at random, so two messages can share one.
     */
    private static String newMessageId() {
        // 36^3 ids posibles para distinguir los mensajes partidos.
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder out = new StringBuilder(3);
        for (int i = 0; i < 3; i++) {
            out.append(alphabet.charAt(ThreadLocalRandom.current().nextInt(alphabet.length())));
        }
        return out.toString();
    }
}
